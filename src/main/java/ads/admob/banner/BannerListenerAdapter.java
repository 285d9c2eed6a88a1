/*
 * Bridges Google Mobile Ads banner events for an AdManagerAdView to a CustomEventBannerListener
 * given at construction. Of the overridden callbacks, only ad closed and ad opened are passed on
 * to that listener. The rest read state or do nothing.
 */
package ads.admob.banner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public final class BannerListenerAdapter extends AdListener {
    /**
     * Receives the forwarded close and open events.
     */
    public final CustomEventBannerListener listener;
    /**
     * Stored next to the listener; no callback here calls methods on it.
     */
    public final AdManagerAdView adView;

    public BannerListenerAdapter(CustomEventBannerListener bannerListener, AdManagerAdView adView) {
        super();
        listener = bannerListener;
        this.adView = adView;
    }

    @Override
    public void onAdClicked() {
        CustomEventBannerListener bannerListener = this.listener;
    }

    @Override
    public void onAdClosed() {
        this.listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        if (error != null) {
            error.getCode();
        }

    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdLoaded() {
        CustomEventBannerListener bannerListener = this.listener;
        AdManagerAdView loadedView = this.adView;
    }


    @Override
    public void onAdOpened() {
        this.listener.onAdOpened();
    }
}
