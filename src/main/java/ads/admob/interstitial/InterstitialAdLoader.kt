/*
 * Wraps an interstitial ad unit and forwards each full-screen content callback from the Google
 * Mobile Ads SDK to an optional InterstitialCallback. The static loadAd builds an AdRequest tagged
 * with keywords and starts the load with an InterstitialLoadCallback for the given loader, which
 * supplies the activity and unit id the load uses.
 */
package ads.admob.interstitial

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import timber.log.Timber

class InterstitialAdLoader(
    @JvmField val activity: Activity,
    val adUnitId: String,
    @JvmField val callback: InterstitialCallback?
) : FullScreenContentCallback() {
    /**
     * Starts null; nothing in this class assigns it.
     */
    @JvmField var interstitialAd: InterstitialAd? = null

    override fun onAdClicked() {
        // With a null callback, every override here does nothing.
        callback?.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        callback?.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        callback?.onAdFailedToShow(adError)
    }

    override fun onAdImpression() {
        callback?.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        callback?.onAdShown()
    }

    /**
     * This class forwards five of these events itself; onAdFailedToLoad and onAdReady are not
     * called here, and onAdReady passes back the loader itself.
     */
    interface InterstitialCallback {
        fun onAdDismissed()
        fun onAdShown()
        fun onAdFailedToShow(adError: AdError)
        fun onAdFailedToLoad(adError: LoadAdError)
        fun onAdReady(loader: InterstitialAdLoader)
        fun onAdClicked()
        fun onAdImpression()
    }

    companion object {
        fun loadAd(
            loader: InterstitialAdLoader,
            showOnLoad: Boolean = false,
            keywords: Set<String> = emptySet()
        ) {
            // Create the ad request and load the interstitial ad.
            val builder = AdRequest.Builder().apply {
                // An empty set adds no keywords, and a Set cannot hold duplicates.
                for (keyword in keywords) {
                    addKeyword(keyword)
                }
            }

            Timber.tag("GuruAds").d("Interstitial request ads!!")
            InterstitialAd.load(
                loader.activity, loader.adUnitId, builder.build(),
                InterstitialLoadCallback(loader, showOnLoad)
            )
        }
    }
}
