// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it:
// InterstitialAd. The test interstitial has no screen of its own: show() reports it shown, seen
// and closed again, in that order, on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo("test-" + System.nanoTime(), "");
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        final boolean filled = AdStandIn.request(adUnitId);
        AdStandIn.post(() -> {
            if (filled) {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            } else {
                callback.onAdFailedToLoad(AdStandIn.noFill());
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * This stub ignores the activity and displays nothing. Without a callback, the ad is only
     * marked shown and nothing is reported, whereas the SDK shows the ad full screen whether or
     * not a callback is set.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) {
            shown = true;
            return;
        }
        if (shown) {
            AdStandIn.post(() -> callback.onAdFailedToShowFullScreenContent(
                    new com.google.android.gms.ads.AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        AdStandIn.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
