/*
 * Reports an interaction with an InteractiveImageView by walking from its listener to the
 * interstitial adapter's listener and calling onEvent on it. Nothing happens when either listener
 * is null.
 */
package app.vast.ad;

import com.verizon.ads.interstitialvastadapter.InterstitialVASTAdapter;

import app.ads.internal.interstitial.InterstitialAd;
import app.ads.interstitial.InterstitialAdAdapter;

/**
 * Notifies the interstitial adapter's listener of an interaction
 * with an {@link InteractiveImageView}.
 */
public class InteractionCallbackRunnable implements Runnable {

    public final InteractiveImageView wrapper;

    public InteractionCallbackRunnable(InteractiveImageView wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        VastView.InteractionListener listener = wrapper.interactionListener;
        if (listener != null) {
            // The cast needs the view's listener to be an AdapterInteractionListener. From there
            // the chain runs through parent and holder to the adapter, which must be an
            // InterstitialVASTAdapter for the next cast.
            InterstitialAdapterHolder.AdapterHost adapterHost = ((InterstitialAdapterHolder.ViewCallbacks.AdapterInteractionListener) listener).parent.holder.adapter;
            InterstitialAdAdapter.AdListener2 adListener2 = ((InterstitialVASTAdapter) adapterHost).e;
            if (adListener2!=null) {
                ((InterstitialAd.AdEventListener) adListener2).onEvent();
            }
        }
    }

}
