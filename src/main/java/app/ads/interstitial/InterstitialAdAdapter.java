package app.ads.interstitial;

import android.content.Context;

import app.ads.internal.AdAdapter;

/**
 * Load results come back through the AdOptions passed to load(), not through a return value.
 */
public interface InterstitialAdAdapter extends AdAdapter {

    /**
     * Listener and options types declare no members and serve only as type markers here.
     */
    public interface AdListener2 {
    }

    public interface AdOptions {
    }

    /**
     * Load the ad.
     *
     * @param context   The Android context
     * @param requestId An identifier for the request
     * @param options   Receives the load result
     */
    void load(Context context, int requestId, AdOptions options);

    /**
     * Attach the adapter to a context.
     *
     * @param activity The current context
     */
    void attach(Context activity);

    /**
     * Shows loaded ad.
     */
    void show();

    /**
     * Close the ad
     */
    void close();

    /**
     * Sets listener for ad events.
     */
    void setListener(AdListener2 listener);

    /**
     * Release ad referenced properties
     */
    void release();

}
