/*
 * Decides, on each ad state change, whether to show the one-time sliding hint dialog on the
 * product detail screen. The dialog needs the product to have loaded and the first-use flag to
 * still be set in LocalConfig. States with ordinal 4 or 6 also require adShown to be TRUE, and all
 * other states except 3 and 5 require it to be FALSE. After the dialog shows, the flag is saved as
 * false so the dialog appears only once.
 */
package app.qrcode.scanresult;

import androidx.lifecycle.Observer;

import java.util.Objects;

import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;
import qrcode.reader.utils.DialogUtils;
import qrcode.reader.viewmodels.AdViewModel;

public final class ValueObserver implements Observer<AdViewModel.AdState> {
    public final OpenFoodFactsDetailActivity activity;

    public ValueObserver(OpenFoodFactsDetailActivity openFoodFactsDetailActivity) {
        this.activity = openFoodFactsDetailActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(AdViewModel.AdState adState) {
        // A null state is handled like the remaining states.
        switch (adState != null ? adState.ordinal() : -1) {
            // Ordinals 3 and 5 never show the dialog. The cases follow AdState declaration order,
            // so reordering the enum changes this mapping.
            case 3:
            case 5:
                return;
            case 4:
            case 6:
                if (this.activity.hasLoaded) {
                    LocalConfig localConfig = LocalConfig.instance;
                    if (localConfig.isFirstOpenFoodFacts() && Objects.equals(this.activity.adShown, Boolean.TRUE)) {
                        DialogUtils.instance.showSlidingHintDialog(this.activity);
                        localConfig.saveBoolean("is_first_open_food_facts", false);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.activity.hasLoaded) {
                    LocalConfig localConfig2 = LocalConfig.instance;
                    // adShown is compared with Objects.equals, so a null adShown matches neither
                    // branch and no dialog shows.
                    if (localConfig2.isFirstOpenFoodFacts() && Objects.equals(this.activity.adShown, Boolean.FALSE)) {
                        DialogUtils.instance.showSlidingHintDialog(this.activity);
                        localConfig2.saveBoolean("is_first_open_food_facts", false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
