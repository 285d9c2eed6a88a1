/*
 * Serves a mediation custom native event by parsing the JSON server parameter into
 * GuruAdMobParams. The parsed params go to an AdMobBannerAd together with the request's native ad
 * options and the mediation listener, and that object sets up the ad view. A missing or blank
 * parameter, or any throwable during parsing or setup, is reported to the listener as a load
 * failure with error code 3. The forwarder is kept so onDestroy can empty its container and
 * destroy its view.
 */
package guru.ads.admob.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View

import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener

import guru.ads.admob.utils.GsonHelper

import ads.admob.banner.AdMobBannerAd

import z.a.a_2

@Keep
class GuruAdMobCustomNativeEvent : CustomEventNative {

    private var forwarder: AdMobBannerAd? = null

    /**
     * Does nothing until a request has created a forwarder. The field is not cleared afterwards.
     */
    override fun onDestroy() {
        forwarder?.apply {
            container.removeAllViews()
            adView.destroy()
        }
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Uses the container width when it has been laid out, and the full screen width when the width
     * is still 0. The pixel width is divided by density to get dp, for example 1080 px at density
     * 2.625 gives 411.43, truncated to 411. The container's context must be an Activity, or the
     * cast throws ClassCastException.
     */
    private fun getAdSize(adContainer: View): AdSize {
        val density: Float
        val adWidthPixels: Float

        // Get the screen's density scale
        val display = (adContainer.context as Activity).windowManager.defaultDisplay
        val outMetrics = DisplayMetrics() // New DisplayMetrics instance
        display.getMetrics(outMetrics)
        density = outMetrics.density

        // Get the container's full width dimension
        adWidthPixels = if (adContainer.width == 0) {
            outMetrics.widthPixels.toFloat()
        } else {
            adContainer.width.toFloat()
        }

        // Convert the ad's width from pixels to DP to get the ad width on this device.
        val adWidth = (adWidthPixels / density).toInt()


        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            adContainer.context, adWidth
        )
    }

    override fun requestNativeAd(
        context: Context,
        customEventNativeListener: CustomEventNativeListener,
        serverParameter: String?,
        nativeMediationAdRequest: NativeMediationAdRequest,
        extras: Bundle?,
    ) {
        a_2.c.j("requestNativeAd $serverParameter")
        // A blank string would fail JSON parsing anyway, but this check returns early with a
        // clearer error.
        if (serverParameter == null || serverParameter.isBlank()) {
            customEventNativeListener.onAdFailedToLoad(
                AdError(
                    3,
                    "Fail to load custom banner ad in requestBannerAd in GuruAdMobCustomNativeEvent class",
                    "guru.ads.admob"
                )
            )
            return
        }
        // Catching Throwable covers Gson syntax or mapping errors as well as anything thrown by
        // the AdMobBannerAd constructor or setupAdView.
        try {
            val params = GsonHelper.gson.fromJson(
                serverParameter, GuruAdMobParams::class.java
            )
            val options = nativeMediationAdRequest.nativeAdRequestOptions
            // The assignment happens only after setupAdView returns, so a failed setup leaves the
            // previous forwarder in place.
            forwarder = AdMobBannerAd(
                context, params, customEventNativeListener, options
            ).also { it.setupAdView() }
        } catch (e: Throwable) {
            customEventNativeListener.onAdFailedToLoad(
                AdError(
                    3,
                    "Fail to load custom banner ad in requestBannerAd in GuruAdMobCustomNativeEvent class ERROR:${e.message}",
                    "guru.ads.admob"
                )
            )
            a_2.c.j("requestNativeAd error:${e}")
        }
    }
}
