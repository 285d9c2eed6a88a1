// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it: AdListener.
// As in the SDK, every callback is optional: the base methods do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
