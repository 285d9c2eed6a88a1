/*
 * Watches ad state changes and, when the state has ordinal 5, sets the activity's adShown flag to
 * true and stores two boolean flags in LocalConfig. Other states and null are ignored.
 */
package app.qrcode.scanresult;

import androidx.lifecycle.Observer;

import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.scanResult.BaseScanResultActivity;
import qrcode.reader.viewmodels.AdViewModel;

public final class AdShownObserver implements Observer<AdViewModel.AdState> {
    public final BaseScanResultActivity activity;

    public AdShownObserver(BaseScanResultActivity baseScanResultActivity) {
        this.activity = baseScanResultActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(AdViewModel.AdState adState) {
        // Matching on the ordinal ties this check to the order in which the AdState constants are
        // declared, so reordering them changes which state triggers it.
        if (adState != null && adState.ordinal() == 5) {
            this.activity.adShown = Boolean.TRUE;
            LocalConfig localConfig = LocalConfig.instance;
            // The stored flag is read, but both flags are always saved afterwards.
            localConfig.getBoolean("isFirstShowAds", false);
            localConfig.saveBoolean("isFirstShowAds", true);
            localConfig.saveBoolean("isShowRemoveAdsDialog", true);
        }
    }
}
