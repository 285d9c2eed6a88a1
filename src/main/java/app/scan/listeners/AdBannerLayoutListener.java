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
    public final MainActivity activity;

    public AdBannerLayoutListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (!this.activity.adEnabled) {
            this.activity.adEnabled = true;
            BaseAdView adView = this.activity.adView;
            if (adView == null) {
                r.w.b.n_2.n("adView");
                throw null;
            }

            adView.setAdUnitId(MainActivity.AD_UNIT_ID);
            adView = this.activity.adView;
            if (adView == null) {
                r.w.b.n_2.n("adView");
                throw null;
            }

            WindowManager windowManager = this.activity.getWindowManager();
            r.w.b.n_2.d(windowManager, "windowManager");
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            float density = metrics.density;
            FrameLayout container = (FrameLayout)this.activity._$_findCachedViewById(R.id.ad_view_container);
            r.w.b.n_2.d(container, "ad_view_container");
            float containerWidth = (float)container.getWidth();
            // Uses the screen width while the container has no width yet
            int adWidth = (int)((containerWidth == (float)0 ? (float)metrics.widthPixels : containerWidth) / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this.activity, adWidth);
            r.w.b.n_2.d(adSize, "AdSize.getCurrentOrienta…nnerAdSize(this, adWidth)");
            adView.setAdSize(adSize);
            new AdRequest.Builder().build();
            EventTracker.logEvent$default(EventTracker.instance, "bads_load", null, null, null, null, 30);
            if (this.activity.adView == null) {
                r.w.b.n_2.n("adView");
                throw null;
            }

            adView = this.activity.adView;
            if (adView == null) {
                r.w.b.n_2.n("adView");
                throw null;
            }

            adView.setAdListener(new BannerAdListener(this.activity));
        }

    }
}
