/*
 * Walks from the view's listener through parent and holder to the adapter and calls n() on it,
 * skipping the call when the listener or the adapter is null.
 */
package app.vast.ad;

import com.verizon.ads.interstitialvastadapter.InterstitialVASTAdapter;

/**
 * Forwards an event of the {@link VastView} to its interstitial adapter.
 */
public final class InterstitialRefreshRunnable implements Runnable {
    public final VastView vastView;

    public InterstitialRefreshRunnable(VastView vastView) {
        this.vastView = vastView;
    }

    @Override
    public final void run() {
        // This is VastView's listener field, which is cast below to AdapterInteractionListener.
        VastView.InteractionListener listener = vastView.listener;
        if (listener != null) {
            InterstitialAdapterHolder.AdapterHost adapterHost = ((InterstitialAdapterHolder.ViewCallbacks.AdapterInteractionListener) listener).parent.holder.adapter;
            if (adapterHost!=null) {
                ((InterstitialVASTAdapter) adapterHost).n();
            }
        }
    }
}
