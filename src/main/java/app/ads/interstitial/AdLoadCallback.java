/*
 * Receives a load result and hands it to the handler held by the factory, so the result is
 * processed on that handler's thread and not on the caller's. The listener and factory are fixed
 * at construction, so every result from this callback goes to the same pair.
 */
package app.ads.interstitial;

import android.os.Handler;

import com.verizon.ads.VASAds;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import app.ads.internal.AdResponse;
import app.ads.internal.ErrorInfo;

/**
 * Forwards load results to the factory's handler.
 */
public class AdLoadCallback implements VASAds.f {

    public final InterstitialAdFactory factory;
    public final InterstitialAdFactory.g_2 listener;

    public AdLoadCallback(InterstitialAdFactory factory, InterstitialAdFactory.g_2 listener) {
        this.factory = factory;
        this.listener = listener;
    }

    @Override
    public void a(AdResponse adResponse,
                  ErrorInfo errorInfo,
                  boolean fromCache) {

        // Stored on the listener before the message is queued, so the value is already set when
        // the handler runs the task.
        listener.a = fromCache;
        Handler handler = factory.g;
        InterstitialAdFactory.d task =
                new InterstitialAdFactory.d(
                        listener, adResponse, errorInfo, fromCache);

        // Listener, response, error and cache flag travel together as the message object, sent
        // with what-code 3.
        handler.sendMessage(handler.obtainMessage(3, task));
    }
}
