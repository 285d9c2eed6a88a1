/*
 * Load callback for one interstitial request made by an InterstitialAdLoader. On success it stores
 * the ad in the owner and makes the owner the ad's full-screen content callback. It then tells the
 * owner's callback the ad is ready, and if showOnLoad was set, shows the ad on the owner's
 * activity. A failed load is only passed on, and only when the owner has a callback.
 */
package ads.admob.interstitial;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import timber.log.Timber;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdLoader owner;
    public final boolean showOnLoad;

    public InterstitialLoadCallback(InterstitialAdLoader owner, boolean showOnLoad) {
        super();
        this.owner = owner;
        this.showOnLoad = showOnLoad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The callback is read into a local once, so the null check and the call use the same
        // value.
        InterstitialAdLoader.InterstitialCallback tmp = owner.callback;
        if (tmp != null) {
            tmp.onAdFailedToLoad(error);
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        Timber.tag("AcmeAds").d("Interstitial onAdLoaded isShow:" + showOnLoad);
        // This is set before any show, so the owner gets the full-screen events of this ad.
        ad.setFullScreenContentCallback(owner);
        owner.interstitialAd = ad ;
        InterstitialAdLoader.InterstitialCallback callback = owner.callback;
        if (callback != null) {
            callback.onAdReady(owner);
        }
        if (showOnLoad) {
            ad.show(owner.activity) ;
        }
    }
}
