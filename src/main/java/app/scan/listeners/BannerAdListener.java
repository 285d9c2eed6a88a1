package app.scan.listeners;

import androidx.core.view.ViewKt;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.analytics.EventTracker;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.views.gradient.GradientTextView;
import r.w.b.Intrinsics;

/**
 * Banner [AdListener] for the main activity.
 *
 * <p>Behavior:
 * <ul>
 *   <li>{@code onAdLoaded} → log {@code ===> BannerAdLoaded}; EventTracker {@code bads_loaded}</li>
 *   <li>{@code onAdFailedToLoad} → log {@code ===> BannerAdLoadFailed}; EventTracker {@code bads_failed}</li>
 *   <li>{@code onAdOpened} / {@code onAdClosed} → no-op</li>
 *   <li>{@code onAdClicked} → log {@code ===> BannerAdClick}; EventTracker {@code bads_clk}</li>
 *   <li>{@code onAdImpression} → log {@code ===> BannerAdImp}; hide {@code tvRemoveAds} if LocalConfig.isVip;
 *       EventTracker {@code bads_imp}</li>
 * </ul>
 */
public final class BannerAdListener extends AdListener {

    public final MainActivity activity;

    public BannerAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        // Each callback writes a log line tagged with MainActivity.TAG and then logs a fixed
        // EventTracker event name.
        z.a.a_2.a(MainActivity.TAG).a("===>  BannerAdLoaded");
        EventTracker.logEvent$default(EventTracker.instance, "bads_loaded", null, null, null, null, 30);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Only the failure event is recorded. The error details are not logged.
        Intrinsics.e(adError, "adError");
        z.a.a_2.a(MainActivity.TAG).a("===>  BannerAdLoadFailed");
        EventTracker.logEvent$default(EventTracker.instance, "bads_failed", null, null, null, null, 30);
    }

    /**
     * Opened and closed events record nothing.
     */
    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
        z.a.a_2.a(MainActivity.TAG).a("===>  BannerAdClick");
        EventTracker.logEvent$default(EventTracker.instance, "bads_clk", null, null, null, null, 30);
    }

    @Override
    public void onAdImpression() {
        z.a.a_2.a(MainActivity.TAG).a("===>  BannerAdImp");
        // This is rechecked on every impression, so a user who becomes VIP has the remove-ads text
        // hidden at the next banner impression. A null view skips this step.
        GradientTextView tvRemoveAds = (GradientTextView) activity.findCachedView(R.id.tvRemoveAds);
        if (tvRemoveAds != null) {
            ViewKt.setVisible(tvRemoveAds, !LocalConfig.instance.isVip());
        }
        EventTracker.logEvent$default(EventTracker.instance, "bads_imp", null, null, null, null, 30);
    }
}
