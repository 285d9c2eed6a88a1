/*
 * Event that passes the ad and its expiration error to the ad listener's onExpired when
 * dispatched, and is skipped silently when no listener is registered.
 */
package app.ads.interstitial;

import app.ads.internal.ErrorInfo;
import app.ads.internal.ui.BaseAdEvent;

public class ExpiredEvent extends BaseAdEvent {

    public final InterstitialAd2 ad;
    public final ErrorInfo error;

    public ExpiredEvent(InterstitialAd2 ad, ErrorInfo error) {
        this.ad = ad;
        this.error = error;
    }

    @Override
    public void dispatch() {

        final InterstitialAd2.InterstitialAdListener listener = ad.listener;

        if (listener != null) {
            listener.onExpired(ad, error);
        }

    }
}
