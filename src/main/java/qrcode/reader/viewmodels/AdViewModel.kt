/*
 * Keeps one native ad for the result pages and decides when it is reloaded. loadNativeAd builds
 * the ad object on the first call, with three layouts and the shared listener, and reuses that
 * object for every later request. The listener's callbacks publish a loaded ad through
 * nativeAdLiveData and log tracking events. On failure or impression they schedule a delayed
 * reload on the main-thread handler, and on a click they request one at once. Each reload request
 * is posted to fetchTrigger and forwarded into fetchEvent, which pages observe so they can call
 * loadNativeAd again. The loading flag, loadedAd and cleared are shared across these paths, and
 * onCleared stops the timer and destroys the ad.
 */
package qrcode.reader.viewmodels

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.analytics.EventTracker
import app.analytics.RemoteConfigHelper
import app.util.AdSettings
import app.util.AppSingleton
import app.event.LiveEventForwarder

import com.google.android.gms.ads.LoadAdError

import guru.ads.admob.nativead.AdMobNativeAd

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.random.Random

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ad.AdmobBuilderPlayerBuilderDefaultLayoutBuilder1
import qrcode.reader.ad.AdmobBuilderPlayerBuilderDefaultLayoutBuilder2
import qrcode.reader.ad.AdmobBuilderPlayerBuilderDefaultLayoutBuilder3
import qrcode.reader.ad.AdmobBuilderPlayerBuilderDefaultLayoutBuilder4
import qrcode.reader.ad.AdmobBuilderPlayerBuilderFacebookLayoutBuilder1
import qrcode.reader.ad.AdmobBuilderPlayerBuilderFacebookLayoutBuilder2
import qrcode.reader.ad.AdmobBuilderPlayerBuilderFacebookLayoutBuilder3
import qrcode.reader.ad.AdmobBuilderPlayerBuilderFacebookLayoutBuilder4
import qrcode.reader.event.LiveEvent
import qrcode.reader.repository.local.LocalConfig

import app.core.config.ConstantUtils
import timber.log.Timber

class AdViewModel(application: Application) : AndroidViewModel(application) {

    @Volatile
    var cleared: Boolean = false

    private val nativeAdCache = ConcurrentHashMap<String, AdMobNativeAd>()

    private val handler = Handler(Looper.getMainLooper())
    /**
     * postValue hands the value to the main thread, so this reload request may be posted from any
     * thread.
     */
    private val reloadRunnable = Runnable {
        if (!cleared) {
            loge("MoPubNative - Fetch new Ads.")
            fetchTrigger.postValue(true)
        }
    }

    /**
     * Cancels any pending reload first, so at most one is queued. It then waits a random number of
     * seconds, from the first value up to but not including the second. With the default 20 and
     * 60, nextLong returns 20 to 59; for example, 35 gives a delay of 35000 ms.
     */
    private fun delayReloadAds(
        pairSeconds: List<Long> = listOf(20, 60)
    ) {
        handler.removeCallbacks(reloadRunnable)
        // Random.nextLong throws unless the upper bound is above the lower one, so a short list or
        // equal or reversed bounds schedule nothing.
        if (pairSeconds.size < 2 || pairSeconds[1] <= pairSeconds[0]) {
            return
        }
        val second = Random.nextLong(pairSeconds[0], pairSeconds[1])
        loge("MoPubNative - delayReloadAds second:$second $pairSeconds")
        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(second))
    }

    /**
     * Null until the first loadNativeAd call, then the single ad object that every later request
     * reuses; onCleared destroys it and sets it back to null.
     */
    var loadedAd: AdMobNativeAd? = null

    private val listener = object : AdMobNativeAd.AdEventListener {
        // Clearing loading lets the next loadNativeAd call send a request, and the delayed reload
        // provides a retry.
        override fun onLoadFailed(errorCode: LoadAdError) {
            loge("MoPubNative - failed to load Ad ad_player_cover with error $errorCode")
            loading.set(false)
            EventTracker.instance.logEvent("nads_failed")

            delayReloadAds()
        }

        // Setting value directly requires the main thread. The condition is the negation of
        // loadNativeAd's VIP gate, so an ad that arrives for a VIP user with the remote switch off
        // is destroyed rather than shown.
        override fun onNativeAdLoaded2(nativeAd: AdMobNativeAd) {
            loge("MoPubNative - native Ad loaded ad_player_cover.")
            EventTracker.instance.logEvent("nads_loaded")
            loading.set(false)
            val currentValue = mutableNativeAd.value
            if (LocalConfig.instance.isVip.not() || RemoteConfigHelper.instance.isResultViewNativeAdEnable){
                mutableNativeAd.value = nativeAd
            }else{
                nativeAd.destroy()
            }

            loge("MoPubNative - ad cached.")
        }

        override fun onAdClicked() {
            loge("MoPubNative - Ad ad_player clicked.")
            EventTracker.instance.logEvent("nads_clk")
            loge("MoPubNative - Fetch new Ads.")
            fetchTrigger.postValue(true)
        }

        // A refresh is scheduled only once an ad has actually been published, not for an
        // impression that comes before any ad is set.
        override fun onAdImpression() {
            loge("MoPubNative - ad ad_player impressed.")
            EventTracker.instance.logEvent("nads_imp")
            if (mutableNativeAd.value != null) {
                delayReloadAds()
            }
        }

        override fun onAdOpened() {
        }

        override fun onAdClosed() {

        }

    }

    private val mutableNativeAd = MutableLiveData<AdMobNativeAd>()
    val nativeAdLiveData: LiveData<AdMobNativeAd> = mutableNativeAd

    /**
     * True from the moment a request is sent until the failure or loaded callback; getAndSet in
     * loadNativeAd uses it so that only one reload is in flight.
     */
    private val loading = AtomicBoolean(false)

    private val loadingState: MutableLiveData<Boolean> = MutableLiveData(false)
    val loadingStateLiveData: LiveData<Boolean>
        get() = loadingState

    // Starts true: the first result page to observe fetchEvent requests the first native ad.
    private val fetchTrigger: MutableLiveData<Boolean> = MutableLiveData(true)
    /**
     * Each value posted to fetchTrigger is forwarded into this event through LiveEventForwarder.
     */
    val fetchEvent: LiveEvent<Boolean> = LiveEvent<Boolean>().apply {
        addSource(fetchTrigger, LiveEventForwarder(this))
    }

    fun loadNativeAd(
        activity: Activity,
    ) {
        // VIP users get no ad unless remote config enables the result-view native ad; the
        // AdSettings flag below turns the ad off for everyone.
        if((LocalConfig.instance.isVip && !RemoteConfigHelper.instance.isResultViewNativeAdEnable)) {
            //vip存在，再看一下remote中是否开启
            return
        }
        if (AdSettings.playerNativeAdDisable){
            return
        }
        val ad = loadedAd
        if (ad == null) {
            loading.set(true)
            val adId = AppSingleton.instance.admobNativeAdId
            // asset slots: 6 media, 1 title, 2 body, 3 call to action, 7 ad choices
            val defaultLayoutBuilder = AdMobNativeAd.LayoutBuilder(R.layout.view_native_ad_player_admob).apply {
                // The media slot has no view binder (null); the ad places its media in the
                // container itself.
                define(
                    6,
                    R.id.native_media_container,
                    null
                )
                define(1, R.id.native_title, AdmobBuilderPlayerBuilderDefaultLayoutBuilder1)
                define(2, R.id.native_text, AdmobBuilderPlayerBuilderDefaultLayoutBuilder2)
                define(3, R.id.native_cta, AdmobBuilderPlayerBuilderDefaultLayoutBuilder3)
                define(7, R.id.native_ad_choices_container, AdmobBuilderPlayerBuilderDefaultLayoutBuilder4)
            }
            // Uses the same slot numbers as the default layout but its own layout file and
            // binders.
            val facebookLayoutBuilder = AdMobNativeAd.LayoutBuilder(R.layout.view_native_ad_player_fan).apply {
                define(6, R.id.native_media, null)
                define(1, R.id.native_title, AdmobBuilderPlayerBuilderFacebookLayoutBuilder1)
                define(2, R.id.native_text, AdmobBuilderPlayerBuilderFacebookLayoutBuilder2)
                define(3, R.id.native_cta, AdmobBuilderPlayerBuilderFacebookLayoutBuilder3)
                define(7, R.id.native_ad_choices_container, AdmobBuilderPlayerBuilderFacebookLayoutBuilder4)
            }
            // The banner layout defines only the media slot.
            val bannerLayoutBuilder = AdMobNativeAd.LayoutBuilder(R.layout.view_native_ad_player_banner).apply {
                define(6, R.id.native_media_view, null)
            }
            // The constructor takes the three layouts in this order, with null in the second
            // position, then the listener; loadAd starts the first request straight away.
            loadedAd = AdMobNativeAd(adId, defaultLayoutBuilder, null, facebookLayoutBuilder, bannerLayoutBuilder, listener).also {
                it.loadAd(activity)
            }
            loge("MoPubNative - build and request native Ad ad_player_cover, ad unit = $adId")
            EventTracker.instance.logEvent("nads_load")
        } else {
            // If two calls arrive before a callback, the first sees false, sets the flag to true
            // and requests; the second sees true and skips.
            if (!loading.getAndSet(true)) {
                ad?.loadAd(activity)
                loge("MoPubNative - request native Ad ad_player_cover, ad unit = ${AppSingleton.instance.admobNativeAdId}")
                EventTracker.instance.logEvent("nads_load")
            }
        }
    }

    // Preloads the interstitial that result pages show (SplashActivity); none when ads are off.
    fun loadAd(activity: Activity, interstitialAdViewModel: InterstitialAdViewModel) {
        // When ads are disabled, nothing is requested.
        if (interstitialAdViewModel.isAdsEnabled()) {
            interstitialAdViewModel.loadAd(activity, ConstantUtils.inter_2, false)
        }
    }

    /**
     * Setting cleared and removing the callback stop any further reload, then the ad is destroyed
     * and the reference dropped.
     */
    override fun onCleared() {
        super.onCleared()
        cleared = true
        handler.removeCallbacks(reloadRunnable)
        loadedAd?.destroy()
        loadedAd = null
    }

    /**
     * Despite the name, it logs at debug level through Timber.
     */
    private fun loge(message: String) {
        Timber.d(message)
    }

    enum class AdState {
        UN_INITIALIZE, INITIALIZE, LOADING, LOAD_SUCCESS, LOAD_FAILURE,
        VIDEO_STARTED, VIDEO_COMPLETED, VIDEO_PLAYBACK_ERROR, VIDEO_CLICKED, VIDEO_CLOSED, VIDEO_SUCCESS, UNKNOWN_ERROR, READY
    }

    companion object {

    }

}
