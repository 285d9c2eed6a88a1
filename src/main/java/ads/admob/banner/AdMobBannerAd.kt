/*
 * Shows an AdMob 300x250 AdView inside an inflated FrameLayout and reports its lifecycle to a
 * CustomEventNativeListener, handing over the container when the ad loads. The AdRequest is built
 * once, at construction, with Amazon custom event extras when a slot id is present. setupAdView
 * must then be called to configure the view, register this object as its listener and start
 * loading. Every callback goes through loadState, a one-way state machine (INIT to LOADED to
 * SHOWED, or INIT to FAIL), so load, failure and impression are each forwarded at most once, and
 * clicks and opens only after an impression.
 */
package ads.admob.banner

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import com.google.android.gms.ads.nativead.NativeAdOptions
import guru.ads.admob.adapter.GuruAdMobParams
import j.b.c.a.a1
import j.b.c.a.z1
import qrcode.barcode.qr.scanner.reader.scan.free.R
import java.util.concurrent.atomic.AtomicInteger

class AdMobBannerAd(
    context: Context,
    val serverParameters: GuruAdMobParams,
    val nativeAdEventDispatcher: CustomEventNativeListener,
    nativeAdOptions: NativeAdOptions,
): AdListener() {
    val adView = AdView(context)
    val container = LayoutInflater.from(context)
        .inflate(R.layout.guru_custom_native_event, null, false) as FrameLayout
    val adRequest = AdRequest.Builder().apply {
        val slotUuid = serverParameters.amzSlotId
        // Extras are added only for a non-blank Amazon slot id; without one the request carries no
        // custom event extras.
        if (!slotUuid.isNullOrBlank()) {
            // Amazon custom event extras for a 300x250 slot
            val bundle = Bundle()
            try {
                bundle.putString("amazon_custom_event_slot_uuid", slotUuid)
                // The 300x250 size here matches AdSize.MEDIUM_RECTANGLE set in setupAdView.
                bundle.putInt("amazon_custom_event_width", 300)
                bundle.putInt("amazon_custom_event_height", 250)
                bundle.putString("amazon_custom_event_request_id", a1.c())
            } catch (e: RuntimeException) {
                z1.e(
                    a1.a,
                    "Fail to execute createAdMobBannerRequestBundle method to create bundle for non smart banner ads"
                )
                j.b.b.a.a_2.b(
                    APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                    "Fail to execute createAdMobBannerRequestBundle method to create bundle for non smart banner ads",
                    e
                )
            }
            addCustomEventExtrasBundle(APSAdMobCustomBannerSingleEvent::class.java, bundle)
        }
    }.build()

    /**
     * Holds one of the STATE_ constants; compareAndSet in the callbacks makes each transition
     * happen once, even if callbacks repeat or race.
     */
    val loadState = AtomicInteger(0)

    fun setupAdView() {
        adView.run {
            adUnitId = serverParameters.admobUnitId ?: ""
            adSize = AdSize.MEDIUM_RECTANGLE
        }
        // The view goes into the container before loading, so the container handed out in
        // onAdLoaded already holds it.
        container.addView(adView)
        // The listener is set before loadAd so no load callback can be missed.
        adView.adListener = this
        adView.loadAd(adRequest)
    }

    override fun onAdClicked() {
        // Clicks are forwarded only after an impression has moved the state to SHOWED; earlier
        // clicks are dropped.
        if (loadState.get() == STATE_SHOWED) {
            z.a.a_2.a("GuruAds").a("[Guru] onAdClicked")
            nativeAdEventDispatcher.onAdClicked()
            if (!adView.isLoading) {
                adView.sendOrderShow(adRequest)
            }
        }
    }

    override fun onAdClosed() {}

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Only from INIT: a failure after a load, or a second failure, is not forwarded, and FAIL
        // is final.
        if (loadState.compareAndSet(STATE_INIT, STATE_FAIL)) {
            z.a.a_2.a("GuruAds").a(
                "[Guru] onAdFailedToLoad(${adError.responseInfo?.mediationAdapterClassName}): ${adError.responseInfo?.adapterResponses}"
            )
            nativeAdEventDispatcher.onAdFailedToLoad(adError)
        }
    }

    override fun onAdImpression() {
        // Requires LOADED, so an impression before the load or a repeated impression is ignored.
        if (loadState.compareAndSet(STATE_LOADED, STATE_SHOWED)) {
            z.a.a_2.a("GuruAds").a("[Guru] onAdImpression")
            nativeAdEventDispatcher.onAdImpression()
        }
    }

    override fun onAdLoaded() {
        // Only the first load from INIT is forwarded; later onAdLoaded calls change neither the
        // state nor the listener.
        if (loadState.compareAndSet(STATE_INIT, STATE_LOADED)) {
            z.a.a_2.a("GuruAds").a("[Guru] onAdLoaded")
            nativeAdEventDispatcher.onAdLoaded(
                NativeAdLoaded(container)
            )
        }
    }

    override fun onAdOpened() {
        if (loadState.get() == STATE_SHOWED) {
            z.a.a_2.a("GuruAds").a("[Guru] onAdOpened")
            nativeAdEventDispatcher.onAdOpened()
        }
    }

    companion object {
        private const val STATE_INIT = 0
        private const val STATE_LOADED = 1
        private const val STATE_SHOWED = 2
        private const val STATE_FAIL = 3
    }
}
