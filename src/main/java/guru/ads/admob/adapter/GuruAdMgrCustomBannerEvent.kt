/*
 * Serves a mediation custom-event banner by building an ad manager banner view whose ad unit ID is
 * the server parameter, then loading it with an empty request. Load and click callbacks go to the
 * mediation listener through BannerListenerAdapter. The created view is kept in a field so
 * onDestroy can destroy it, and pause and resume do nothing.
 */
package guru.ads.admob.adapter

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener

import ads.admob.banner.BannerListenerAdapter

import z.a.a_2

@Keep
class GuruAdMgrCustomBannerEvent : CustomEventBanner{

    private var adMgrView: AdManagerAdView? = null

    fun getSDKVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    fun getVersionInfo(): VersionInfo {
        return VersionInfo(1, 0, 0)
    }

    override fun onDestroy() {
        adMgrView?.destroy()
        // Clearing the reference makes a second onDestroy call a no-op.
        adMgrView = null
    }

    override fun onPause() = Unit

    override fun onResume() = Unit

    override fun requestBannerAd(context: Context?, listener: CustomEventBannerListener?, serverParameter: String?, size: AdSize, mediationAdRequest: MediationAdRequest?, customEventExtras: Bundle?
    ) {
        a_2.a("adx").a("requestBannerAd $serverParameter")
        // With a null server parameter the field becomes null and no load is started.
        adMgrView = if (serverParameter != null) {
            AdManagerAdView(context!!).apply {
                // The size argument passed in is ignored here, so every banner uses the fixed
                // standard banner size.
                setAdSize(AdSize.BANNER)
                adUnitId = serverParameter
                adListener = BannerListenerAdapter(listener!!, this)
                loadAd(AdManagerAdRequest.Builder().build())
            }
        } else {
            null
        }
    }
}
