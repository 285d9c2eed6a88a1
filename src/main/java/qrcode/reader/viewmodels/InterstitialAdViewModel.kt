/*
 * Manages interstitial ads per ad unit id, keeping one AdSlot per unit in a concurrent map and
 * exposing the state of the ConstantUtils.inter_2 slot as LiveData. Load requests go through
 * retrySubject, which delays them per unit and starts the loader on the main thread. Every state
 * change goes through stateSubject, which writes it into the slot's LiveData on the main thread. A
 * single shared callback turns loader events into state changes, retries and reloads, crediting
 * each event to currentAdUnitId. Callers call loadAd first to create the loader, then
 * showWhenReady or showInterstitialAd, and destroy resets all slots.
 */
package qrcode.reader.viewmodels

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.analytics.EventTracker
import app.analytics.RemoteConfigHelper
import app.ads.AdSlot
import app.ads.DelayMapper
import app.core.config.ConstantUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.Pair
import ads.admob.interstitial.InterstitialAdLoader
import ads.admob.interstitial.InterstitialAdLoader.InterstitialCallback
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.viewmodels.AdViewModel.AdState
import timber.log.Timber

class InterstitialAdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Slots are only added, never removed, so a unit id registered by init or loadAd keeps its
     * slot and LiveData for the view model's life.
     */
    private val adCacheMap: ConcurrentHashMap<String, AdSlot> = ConcurrentHashMap<String, AdSlot>()
    /**
     * Resolved on first access; the !! holds because init registers the inter_2 slot and nothing
     * removes it.
     */
    val adState: MutableLiveData<AdState> by lazy {
        adCacheMap[ConstantUtils.inter_2]?.state!!
    }
    /**
     * Carries (unit id, delay) load requests; after DelayMapper, the subscriber receives only the
     * unit id.
     */
    private val retrySubject = PublishSubject.create<Pair<String, Long>>()
    /**
     * Carries (unit id, new state) pairs so that every state write lands on the main thread, where
     * LiveData.value may be set.
     */
    private val stateSubject = PublishSubject.create<Pair<String, AdState>>()
    private val disposables = CompositeDisposable()

    /**
     * Set by loadAd and read by the shared adListener, so callbacks are credited to whichever unit
     * was requested last, not necessarily the loader that raised them.
     */
    var currentAdUnitId: String? = null

    init {
        // Load requests are grouped per ad unit; within a unit only the latest delayed request is kept
        retrySubject.groupBy { it.first }.flatMap { g -> g.switchMap(DelayMapper.instance) }
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A request arriving while the slot is already LOADING is dropped rather than
                // queued.
                if (adCacheMap[it]?.state?.value != AdState.LOADING) {
                    Timber.tag("ZephyrLog").d("===>  loadAd= $it")
                    stateSubject.onNext(Pair(it, AdState.LOADING))
                    // A loader that already holds an ad is not asked again, though the state was
                    // still moved to LOADING above.
                    adCacheMap[it]?.ad?.let { ad ->
                        if (ad.interstitialAd == null) {
                            Timber.tag("ZephyrLog").d("Interstitial requestLoad")
                            InterstitialAdLoader.loadAd(ad)
                        } else {
                            Timber.tag("ZephyrLog").d("Interstitial already loaded! ignore")
                        }
                    }
                    EventTracker.logEvent("ads_load")
                }
            }, Timber::e).let { disposables.add(it) }


        // Updates for a unit id without a slot are dropped.
        stateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe({
            adCacheMap[it.first]?.state?.value = it.second
        }, Timber::e).let { disposables.add(it) }

        adCacheMap[ConstantUtils.inter_2] = AdSlot(ConstantUtils.inter_2,MutableLiveData<AdState>(AdState.UN_INITIALIZE))
    }

    companion object

    fun isAdsEnabled(): Boolean {
        // Ads are off for VIP users regardless of the remote "ads_enable" flag.
        return !LocalConfig.isVip && RemoteConfigHelper.remoteConfig.getBoolean("ads_enable")
    }

    /**
     * One listener object is shared by every loader this view model creates; it finds the slot
     * only through currentAdUnitId.
     */
    private val adListener: InterstitialCallback = object : InterstitialCallback {
        override fun onAdReady(ad: InterstitialAdLoader) {
            EventTracker.logEvent("ads_loaded")
            currentAdUnitId?.let { id ->
                adCacheMap[id]?.let { item ->
                    stateSubject.onNext(Pair(id, AdState.LOAD_SUCCESS))
                    // A success resets the failure budget, so a later failure again gets up to
                    // three retries.
                    item.retryCount.set(0)
                    // loaded is only set true by a failed load while shouldShowOnLoad is true, so
                    // such a slot shows its ad the moment a retry succeeds.
                    if (item.loaded) {
                        Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel showInterstitialAd")
                        showInterstitialAd(id)
                    }
                    Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel onInterstitialLoaded $id")
                }
            }
        }

        override fun onAdFailedToLoad(loadError: LoadAdError) {
            EventTracker.logEvent("ads_failed")
            currentAdUnitId?.let { id ->
                stateSubject.onNext(Pair(id, AdState.LOAD_FAILURE))
                // Example: loadAd(activity, id, true) fails, loaded becomes true, a retry is
                // queued with delay 5000, and when onAdReady then fires the ad is shown at once.
                adCacheMap[id]?.loaded = shouldShowOnLoad
                Timber.tag("ZephyrLog").d("===>  retryLoad= $id")
                adCacheMap[id]?.let { item ->
                    if (item.hasAd()) {
                        Timber.tag("ZephyrLog").d("===>  retryLoad= $id cache is ready! ignore! currentState:${item.state.value}")
                        if (item.state.value != AdState.LOAD_SUCCESS) {
                            item.retryCount.set(0)
                            stateSubject.onNext(Pair(id, AdState.LOAD_SUCCESS))
                        }
                    } else if (item.retryCount.get() < 3) {
                        // retryCount goes 0→1→2→3 over consecutive failures, so at most three
                        // delayed retries follow. After that, failures only update state until
                        // onAdReady or destroy resets the count; direct requests from loadAd or
                        // showWhenReady still go through.
                        item.retryCount.incrementAndGet()
                        retrySubject.onNext(Pair(id, 5000L))
                        Timber.tag("ZephyrLog").d("===>  retryLoadSuccess= $id")
                    }
                }
                Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel onInterstitialFailed $id：：：$loadError")
            }
        }

        override fun onAdFailedToShow(showError: AdError) {
        }

        override fun onAdImpression() {
        }

        override fun onAdShown() {
            EventTracker.logEvent("ads_imp")
            currentAdUnitId?.let {
                stateSubject.onNext(Pair(it, AdState.VIDEO_STARTED))
                adCacheMap[it]?.loaded = false
                // Queues the next load right after a show so a fresh ad is fetched while this one
                // is on screen; loaded was cleared first so that ad is not shown automatically.
                retrySubject.onNext(Pair(it, 1L))
                Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel onInterstitialShown $it")
            }
        }

        override fun onAdDismissed() {
            EventTracker.logEvent("ads_close")
            currentAdUnitId?.let {
                // VIDEO_COMPLETED is only emitted when the current unit still has a slot.
                adCacheMap[it]?.let { item ->
                    stateSubject.onNext(Pair(it, AdState.VIDEO_COMPLETED))
                    Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel onInterstitialDismissed $it")
                }
            }
        }

        override fun onAdClicked() {
            EventTracker.logEvent("ads_clk")
            currentAdUnitId?.let {
                stateSubject.onNext(Pair(it, AdState.VIDEO_CLICKED))
                Timber.tag("ZephyrLog").d("===>InterstitialAdViewModel onInterstitialClicked $it")
            }
        }
    }
    /**
     * Copied by loadAd and read only when a load fails, where it becomes the slot's loaded flag.
     */
    var shouldShowOnLoad = false

    fun loadAd(activity: Activity, adUnitId: String, failNeedShow: Boolean) {
        shouldShowOnLoad = failNeedShow
        currentAdUnitId = adUnitId
        // Each call builds a new loader bound to this activity and replaces the slot's previous
        // loader, along with any ad it held.
        val loader = InterstitialAdLoader(activity, adUnitId, adListener)
        var atomicReference = AtomicReference(loader)
        if (adCacheMap[adUnitId] == null) {
            adCacheMap[adUnitId] = AdSlot(adUnitId,MutableLiveData<AdState>(AdState.UN_INITIALIZE))
        }
        adCacheMap[adUnitId]?.ad = atomicReference.get()
        // Queues a load; the subscriber skips it while the slot is LOADING.
        retrySubject.onNext(Pair(adUnitId, 1L))
    }

    // Drops every loaded ad with the activity it was loaded for (MainActivity.onDestroy); a later
    // loadAd starts the slot over.
    fun destroy() {
        // Slots stay in the map, so adState keeps observing the same LiveData; setting state.value
        // directly means this must be called on the main thread.
        currentAdUnitId = null
        adCacheMap.values.forEach { slot ->
            slot.ad = null
            slot.loaded = false
            slot.retryCount.set(0)
            slot.state.value = AdState.UN_INITIALIZE
        }
    }

    fun showInterstitialAd(adUnitId: String) {
        Timber.tag("ZephyrLog").d("===>  showInterstitialAd= $adUnitId")
        adCacheMap[adUnitId]?.let { item ->
            item.loaded = false
            item.ad?.let { ad ->
                ad.interstitialAd?.let { ad0 ->
                    Timber.tag("ZephyrLog").d("Interstitial show!!")
                    ad0.show(ad.activity)
                    // Dropping the shown ad means the next show finds none and asks the loader to
                    // load instead.
                    ad.interstitialAd = null
                } ?: run {
                    // Reached when the slot has a loader but no ad; a slot without a loader does
                    // nothing.
                    InterstitialAdLoader.loadAd(ad, true)
                }
            }
        }
    }

    /**
     * Returns true after handing off to showInterstitialAd (which may start a load instead if the
     * loader holds no ad) or on UNKNOWN_ERROR. Returns false otherwise, after queueing a fresh
     * load in every case except LOADING.
     */
    fun showWhenReady(): Boolean {
        adCacheMap[ConstantUtils.inter_2]?.let { slot ->
            when (slot.state.value) {
                AdState.LOAD_FAILURE -> {
                    slot.loaded = false
                    retrySubject.onNext(Pair(ConstantUtils.inter_2, 1L))
                    return false
                }

                AdState.LOAD_SUCCESS -> {
                    showInterstitialAd(ConstantUtils.inter_2)
                    return true
                }

                AdState.UNKNOWN_ERROR -> {
                    return true
                }

                // Already loading, so no extra request is queued.
                AdState.LOADING -> {
                    return false
                }

                AdState.READY -> {
                    if (!slot.hasAd()) {
                        slot.loaded = false
                        retrySubject.onNext(Pair(ConstantUtils.inter_2, 1L))
                        return false
                    } else {
                        showInterstitialAd(ConstantUtils.inter_2)
                    }
                    return true
                }

                else -> {
                    // Any other state, such as UN_INITIALIZE or the VIDEO_ states, counts as not
                    // ready and triggers a load.
                    slot.loaded = false
                    retrySubject.onNext(Pair(ConstantUtils.inter_2, 1L))
                    return false
                }
            }
        }
        // Reached only if the inter_2 slot is missing, which init prevents.
        return false
    }
}
