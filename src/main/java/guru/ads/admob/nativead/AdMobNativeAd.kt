/*
 * Loads a single native ad for one ad unit and forwards the ad loader callbacks to an optional
 * listener. It inflates the loaded ad into a container using a layout chosen by the mediation
 * adapter that served it. A LayoutBuilder maps binder IDs to view IDs and bind callbacks, and
 * populateNativeAdView uses each binder to find, fill and register the asset views on the
 * NativeAdView. Until loadAd has delivered an ad, populateNativeAdView does nothing. After the ad
 * closes it is moved to closedAd so destroy can still release it.
 */
package guru.ads.admob.nativead

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import timber.log.Timber

class AdMobNativeAd @JvmOverloads constructor(
    private val adUnitId: String,
    private val defaultLayout: LayoutBuilder,
    layoutBuilder: LayoutBuilder? = null,
    private val facebookLayout: LayoutBuilder? = null,
    private val guruLayout: LayoutBuilder? = null,
    private val listener: AdEventListener? = null,
) {
    interface AdEventListener {
        fun onLoadFailed(loadAdError: LoadAdError)
        fun onNativeAdLoaded2(ad: AdMobNativeAd)
        fun onAdImpression()
        fun onAdOpened()
        fun onAdClicked()
        fun onAdClosed()
    }

    /**
     * Set when the loader delivers an ad and reset to null when the ad is closed.
     */
    var nativeAd: NativeAd? = null
    private var closedAd: NativeAd? = null

    /**
     * Each call builds a new request and loader. Results arrive later through the callbacks
     * registered here.
     */
    fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder()
            .build()
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(ad: NativeAd) {
                    // The ad is stored before the listener is notified, so the listener can call
                    // populateNativeAdView right away.
                    nativeAd = ad
                    listener?.onNativeAdLoaded2(this@AdMobNativeAd)
                }
            })
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener?.onAdClicked()
                    Timber.tag("GuruAds").d("onAdClicked")
                }

                override fun onAdClosed() {
                    listener?.onAdClosed()
                    // The closed ad is kept instead of dropped, so destroy still releases it.
                    closedAd = nativeAd
                    nativeAd = null
                    Timber.tag("GuruAds").d("onAdClosed")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onLoadFailed(adError)
                    Timber.tag("GuruAds").d("onAdFailedToLoad")
                }

                override fun onAdImpression() {
                    listener?.onAdImpression()
                    Timber.tag("GuruAds").d("onAdImpression")
                }

                override fun onAdOpened() {
                    listener?.onAdOpened()
                    Timber.tag("GuruAds").d("onAdOpened")
                }
            })
            .build()
            .loadAd(adRequest)
    }

    /**
     * Returns an empty string when there is no ad or no response info. An empty string matches
     * neither adapter regex, so the default layout is used.
     */
    val mediationAdapterClassName: String
        get() = nativeAd?.responseInfo?.mediationAdapterClassName ?: ""

    fun destroy() {
        Timber.tag("GuruAds").i("AdMobNativeAd Destroy: $mediationAdapterClassName")
        nativeAd?.destroy()
        closedAd?.destroy()
    }

    fun populateNativeAdView(activity: Activity, adContainer: ViewGroup) {
        val className = mediationAdapterClassName
        Timber.tag("GuruAds").i("populateNativeAdView: $className")
        // Regex.matches needs the whole name to match. "FacebookMediationAdapter" selects the
        // facebook layout, but a package-qualified name starting with "com." does not. The guru
        // regex accepts any name ending in GuruAdMobCustomNativeEvent. A matched but null layout
        // falls back to the default.
        val layout = when {
            className.matches(facebookAdapterRegex) -> facebookLayout
            className.matches(guruAdapterRegex) -> guruLayout
            else -> null
        } ?: defaultLayout
        nativeAd?.also { nativeAd ->
            adContainer.removeAllViews()
            // Inflated with no parent. The layout's root view must be a NativeAdView, or the cast
            // throws.
            val adView = (activity.layoutInflater.inflate(layout.layoutId, null) as NativeAdView)
            // The media binder gets an empty string, so the view is never hidden. The view it
            // returns must be a MediaView.
            layout.viewBinders[ID_MEDIA]?.let { binder ->
                val mediaView = binder.bind(adView, "") as MediaView
                adView.mediaView = mediaView
            }
            // Null assets are replaced with an empty string, so these views are always shown.
            // AdViewBinder hides a view only when the value is null.
            layout.viewBinders[ID_HEADLINE]?.let { binder ->
                adView.headlineView = binder.bind(adView, nativeAd.headline ?: "")
            }
            layout.viewBinders[ID_BODY]?.let { binder ->
                adView.bodyView = binder.bind(adView, nativeAd.body ?: "")
            }
            layout.viewBinders[ID_CALL_TO_ACTION]?.let { binder ->
                adView.callToActionView = binder.bind(adView, nativeAd.callToAction ?: "")
            }
            // The value here is a NativeAd.Image rather than text, so the icon's onBind must
            // handle that type.
            layout.viewBinders[ID_ICON]?.let { binder ->
                adView.iconView = binder.bind(adView, nativeAd.icon ?: "")
            }
            layout.viewBinders[ID_ADVERTISER]?.let { binder ->
                adView.advertiserView = binder.bind(adView, nativeAd.advertiser ?: "")
            }
            layout.viewBinders[ID_PRICE]?.let { binder ->
                adView.priceView = binder.bind(adView, nativeAd.price ?: "")
            }
            // binder 7 is looked up but not bound to any asset view
            layout.viewBinders[7]
            layout.viewBinders[ID_STORE]?.let { binder ->
                adView.storeView = binder.bind(adView, nativeAd.store ?: "")
            }
            // The value is a Float when a rating exists and the Double 0.0 when it does not, so
            // onBind must accept both types.
            layout.viewBinders[ID_STAR_RATING]?.let { binder ->
                adView.starRatingView = binder.bind(adView, nativeAd.starRating?.toFloat() ?: 0.0)
            }

            // Called after every asset view is assigned, so the ad registers the complete set of
            // views.
            adView.setNativeAd(nativeAd)
            adContainer.addView(adView)
        }
    }

    /**
     * define returns the builder for chaining. Reusing a binderId replaces the earlier binder, and
     * a null onBind becomes a no-op.
     */
    data class LayoutBuilder constructor(@LayoutRes val layoutId: Int) {
        val viewBinders: SparseArray<AdViewBinder> = SparseArray()

        fun define(
            binderId: Int,
            @IdRes resId: Int,
            onBind: Function2<View, Any, Unit>?,
        ) = apply {
            viewBinders.put(binderId, AdViewBinder(resId, onBind ?: { _, _ -> }))
        }
    }

    data class AdViewBinder(
        @param:IdRes
        val resId: Int,
        private val onBind: Function2<View, Any, Unit>,
    ) {
        /**
         * resId must exist in the inflated layout, or setting visibility on the missing view
         * throws. A null value makes the view INVISIBLE, so it keeps its space, and onBind is
         * skipped.
         */
        fun bind(adView: NativeAdView, value: Any?): View {
            val view = adView.findViewById<View>(resId)
            if (value == null) {
                view.visibility = View.INVISIBLE
            } else {
                onBind.invoke(view, value)
                view.visibility = View.VISIBLE
            }
            return view
        }
    }

    companion object {
        const val ID_HEADLINE = 1
        const val ID_BODY = 2
        const val ID_CALL_TO_ACTION = 3
        const val ID_ICON = 4
        const val ID_ADVERTISER = 5
        const val ID_MEDIA = 6
        const val ID_PRICE = 8
        const val ID_STORE = 9
        const val ID_STAR_RATING = 10

        val facebookAdapterRegex = Regex("^Facebook.*Adapter")
        val guruAdapterRegex = Regex(".*GuruAdMobCustomNativeEvent")
    }
}
