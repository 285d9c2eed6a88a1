package app.scan.listeners;

import timber.log.Timber;

import androidx.core.view.ViewKt;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.analytics.EventTracker;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.views.gradient.GradientTextView;
import kotlin.jvm.internal.Intrinsics;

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
        Timber.tag(MainActivity.TAG).d("===>  BannerAdLoaded");
        EventTracker.logEvent("bads_loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // Only the failure event is recorded. The error details are not logged.
        Intrinsics.checkNotNullParameter(adError, "adError");
        Timber.tag(MainActivity.TAG).d("===>  BannerAdLoadFailed");
        EventTracker.logEvent("bads_failed");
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
        Timber.tag(MainActivity.TAG).d("===>  BannerAdClick");
        EventTracker.logEvent("bads_clk");
    }

    @Override
    public void onAdImpression() {
        Timber.tag(MainActivity.TAG).d("===>  BannerAdImp");
        // This is rechecked on every impression, so a user who becomes VIP has the remove-ads text
        // hidden at the next banner impression. A null view skips this step.
        GradientTextView tvRemoveAds = (GradientTextView) activity.findCachedView(R.id.tvRemoveAds);
        if (tvRemoveAds != null) {
            ViewKt.setVisible(tvRemoveAds, !LocalConfig.instance.isVip());
        }
        EventTracker.logEvent("bads_imp");
    }
}
