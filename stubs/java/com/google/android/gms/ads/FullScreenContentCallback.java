// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it: FullScreenContentCallback.
// As in the SDK, every callback is optional: the base methods do nothing.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
