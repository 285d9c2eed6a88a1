package ads.admob.interstitial

import android.app.Activity
import android.os.Bundle
import com.amazon.admob_adapter.APSAdMobCustomInterstitialSingleEvent
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import j.b.c.a.a1
import j.b.c.a.z1

/**
 * Forwards full-screen callbacks to the optional callback. Each forward does nothing when callback
 * is null.
 */
class InterstitialAdLoader(
    val activity: Activity,
    val adUnitId: String,
    val callback: InterstitialCallback?
) : FullScreenContentCallback() {
    /**
     * Fixed at null in this class, so loadAd adds no Amazon extras for it.
     */
    val slotUuid: String? = null
    var interstitialAd: InterstitialAd? = null

    override fun onAdClicked() {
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
        /**
         * Builds a request with the given keywords and starts an asynchronous load. The result
         * goes to an InterstitialLoadCallback for this loader, together with showOnLoad.
         */
        fun loadAd(
            loader: InterstitialAdLoader,
            showOnLoad: Boolean = false,
            keywords: Set<String> = emptySet()
        ) {
            // Create the ad request and load the interstitial ad.
            val builder = AdRequest.Builder().apply {
                for (keyword in keywords) {
                    addKeyword(keyword)
                }
            }

            // A null or blank slot id skips the Amazon bundle.
            loader.slotUuid?.takeIf { it.isNotBlank() }?.let {
                val bundle = Bundle()
                // On a RuntimeException the bundle is still attached with whatever was put before
                // the failure.
                try {
                    bundle.putString("amazon_custom_event_slot_uuid", it)
                    bundle.putString("amazon_custom_event_request_id", a1.c())
                } catch (e: RuntimeException) {
                    z1.e(a1.a, "Fail to execute createAdMobInterstitialRequestBundle method")
                    j.b.b.a.a_2.b(
                        APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                        "Fail to execute createAdMobInterstitialRequestBundle method", e
                    )
                }
                builder.addCustomEventExtrasBundle(APSAdMobCustomInterstitialSingleEvent::class.java, bundle)
            }

            z.a.a_2.a("GuruAds").a("Interstitial request ads!!")
            InterstitialAd.load(
                loader.activity, loader.adUnitId, builder.build(),
                InterstitialLoadCallback(loader, showOnLoad)
            )
        }
    }
}
