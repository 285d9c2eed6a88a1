/*
 * Reacts to a reload flag pushed through LiveData by asking the activity's ad view model to load a
 * new native ad. Every event is logged, and a false value does nothing more.
 */
package app.qrcode.scanresult;

import androidx.lifecycle.Observer;

import qrcode.reader.ui.scanResult.BaseScanResultActivity;
import timber.log.Timber;

public final class AdReloadObserver implements Observer<Boolean> {
    public final BaseScanResultActivity activity;

    public AdReloadObserver(BaseScanResultActivity baseScanResultActivity) {
        this.activity = baseScanResultActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Boolean bool) {
        Boolean bool2 = bool;
        Timber.d("Got Ad Reload event. reload=" + bool2);
        if (bool2) {
            this.activity.getAdViewModel().loadNativeAd(this.activity);
        }
    }
}
