/*
 * Displays a loaded native ad on a scan result screen unless the user is VIP; for a VIP user the
 * activity's ad container is hidden instead. When an ad arrives with its underlying native ad and
 * both container views are present, the ad is populated into the gradient frame and the outer
 * linear container is made visible. The remove-ads button is then wired to
 * RemoveAdsLayoutListener. Any exception during display is logged and swallowed.
 */
package app.qrcode.scanresult;

import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import guru.ads.admob.nativead.AdMobNativeAd;

import app.typeutil.TypeUtils;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.scanResult.BaseScanResultActivity;
import qrcode.reader.ui.scanResult.RemoveAdsLayoutListener;
import qrcode.reader.views.gradient.GradientFrameLayout;
import timber.log.Timber;

public final class NativeAdObserver implements Observer<AdMobNativeAd> {
    public final BaseScanResultActivity activity;

    public NativeAdObserver(BaseScanResultActivity baseScanResultActivity) {
        this.activity = baseScanResultActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(AdMobNativeAd adMobNativeAd) {
        // The VIP check runs on every emission, so if the status changes before a later ad
        // arrives, the container is hidden rather than shown.
        if (!LocalConfig.instance.isVip()) {
            AdMobNativeAd adMobNativeAd2 = adMobNativeAd;
            if (adMobNativeAd2 != null) {
                Timber.d("MoPubNative - Ad is ready, display ad: " + adMobNativeAd2, new Object[0]);
                BaseScanResultActivity baseScanResultActivity = this.activity;
                // All three must be non-null up front; a null native ad or a missing view leaves
                // the container as it was, without logging.
                if (adMobNativeAd.getNativeAd() != null
                        && (GradientFrameLayout) baseScanResultActivity.findCachedView(R.id.ad_view_container) != null
                        && (LinearLayout) baseScanResultActivity.findCachedView(R.id.ad_container) != null) {
                    try {
                        Timber.d("Show Ad .");
                        GradientFrameLayout gradientFrameLayout2 = (GradientFrameLayout) baseScanResultActivity.findCachedView(R.id.ad_view_container);
                        if (gradientFrameLayout2 != null) {
                            adMobNativeAd.populateNativeAdView(baseScanResultActivity, gradientFrameLayout2);
                        }
                        LinearLayout linearLayout2 = (LinearLayout) baseScanResultActivity.findCachedView(R.id.ad_container);
                        if (linearLayout2 != null) {
                            linearLayout2.setVisibility(0);
                        }
                        // The 600 ms value is passed to clickWithTrigger together with the
                        // listener that handles remove-ads taps.
                        TypeUtils.clickWithTrigger((ConstraintLayout) baseScanResultActivity.findCachedView(R.id.actionRemoveAds), 600L, new RemoveAdsLayoutListener(baseScanResultActivity));
                    } catch (Throwable e) {
                        Timber.e(e, "Show Ad failure.", new Object[0]);
                    }
                }
            }
        } else {
            this.activity.hideAdContainer();
        }
    }
}
