/*
 * Event that, when dispatched, reports that the ad owned by the given listener has closed to that
 * ad's listener, and does nothing if none is set.
 */
package app.ads.interstitial;

import app.ads.internal.ui.BaseAdEvent;

public class ClosedEvent extends BaseAdEvent {

    public final InterstitialAd2.AdEventListener owner;

    public ClosedEvent(InterstitialAd2.AdEventListener owner) {
        this.owner = owner;
    }

    @Override
    public void dispatch() {

        final InterstitialAd2 ad = owner.outer;

        final InterstitialAd2.InterstitialAdListener listener = ad.listener;

        if (listener != null) {
            listener.onClosed(ad);
        }

    }
}
