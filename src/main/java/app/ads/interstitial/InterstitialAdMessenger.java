/*
 * Holds the factory, listener and response of one load, so it can be passed as the options to an
 * adapter's load and report the result later. dispatchResult packages those three with the given
 * error and sends them to the factory's handler as a message with what-code 5.
 */
package app.ads.interstitial;

import android.os.Handler;

import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import app.ads.internal.AdResponse;
import app.ads.internal.ErrorInfo;

/**
 * Dispatches load results to the factory's handler.
 */
public final class InterstitialAdMessenger implements InterstitialAdAdapter.AdOptions {

    public final InterstitialAdFactory factory;
    public final InterstitialAdFactory.g_2 listener;
    public final AdResponse adRef;

    public InterstitialAdMessenger(InterstitialAdFactory factory,
                                   InterstitialAdFactory.g_2 listener,
                                   AdResponse adRef) {
        this.factory = factory;
        this.listener = listener;
        this.adRef = adRef;
    }

    /**
     * Message the result to the factory's handler
     */
    public final void dispatchResult(ErrorInfo errorInfo) {
        // Listener and response were fixed at construction, so each call on this object reports on
        // the same response; only the error varies.
        InterstitialAdFactory.i_2 task = new InterstitialAdFactory.i_2(listener, adRef, errorInfo);
        Handler handler = factory.g;
        handler.sendMessage(handler.obtainMessage(5, task));
    }
}
