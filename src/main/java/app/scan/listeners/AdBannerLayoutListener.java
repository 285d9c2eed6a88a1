/*
 * Sets up and loads the banner ad after a layout pass, when the ad container has a measured width.
 * The activity's adEnabled flag makes the setup run only on the first pass that finds it false.
 * That setup sets the ad unit and an anchored adaptive size on the activity's adView, sends an ad
 * request, logs a load event and attaches a BannerAdListener.
 */
package app.scan.listeners;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

import app.analytics.EventTracker;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainActivity;

public final class AdBannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * This listener reads and writes the activity's adEnabled flag and adView, and looks up the
     * activity's container view through it.
     */
    public final MainActivity activity;

    public AdBannerLayoutListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // The flag is set before any other step, so later layout passes skip the setup. It stays
        // true even if a later step throws.
        if (!this.activity.adEnabled) {
            this.activity.adEnabled = true;
            BaseAdView adView = this.activity.adView;
            // Throws when the activity's adView has not been assigned yet. The same check is
            // repeated before each later use.
            if (adView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adView");
                throw null;
            }

            adView.setAdUnitId(MainActivity.AD_UNIT_ID);
            adView = this.activity.adView;
            if (adView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adView");
                throw null;
            }

            WindowManager windowManager = this.activity.getWindowManager();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(windowManager, "windowManager");
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The density converts pixel widths to dp, which is the unit the adaptive size call
            // takes.
            float density = metrics.density;
            FrameLayout container = (FrameLayout)this.activity._$_findCachedViewById(R.id.ad_view_container);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(container, "ad_view_container");
            float containerWidth = (float)container.getWidth();
            // Uses the screen width while the container has no width yet
            int adWidth = (int)((containerWidth == (float)0 ? (float)metrics.widthPixels : containerWidth) / density);
            // The ads SDK chooses the banner height for the current orientation from this dp
            // width.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this.activity, adWidth);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(adSize, "AdSize.getCurrentOrienta…nnerAdSize(this, adWidth)");
            adView.setAdSize(adSize);
            adView.loadAd(new AdRequest.Builder().build());
            EventTracker.logEvent("bads_load");
            if (this.activity.adView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adView");
                throw null;
            }

            adView = this.activity.adView;
            if (adView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("adView");
                throw null;
            }

            // The listener is attached after loadAd has been called on the same adView.
            adView.setAdListener(new BannerAdListener(this.activity));
        }

    }
}
