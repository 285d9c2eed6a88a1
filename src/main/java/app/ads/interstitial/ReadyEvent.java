/*
 * Event that tells the ad's listener the ad is ready, then calls onReadyComplete on the ad whether
 * or not a listener is registered.
 */
package app.ads.interstitial;

import app.ads.internal.ui.BaseAdEvent;

public class ReadyEvent extends BaseAdEvent {

    public final InterstitialAd2.AdEventListener owner;

    public ReadyEvent(InterstitialAd2.AdEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void dispatch() {

        final InterstitialAd2 ad = owner.outer;
        final InterstitialAd2.InterstitialAdListener listener = ad.listener;

        if (listener != null) {
            listener.onReady(ad);
        }

        ad.onReadyComplete();
    }

}
