/*
 * Checks that AdViewModel and InterstitialAdViewModel request, show and report ads, reading what
 * AdStandIn was asked for and the events the EventLogger recorded under Robolectric. Before each
 * test, setUp sets TypeUtilsKt.appContext to the test application, initialises RemoteConfig and
 * turns on AdStandIn's fill. After every load or show, a test calls idle() before it reads
 * LiveData states, requested ad units or event names. The VIP case sets LocalConfig.isVip and
 * expects no new ad-unit request and a state that stays UN_INITIALIZE.
 */
package qrcode.reader.viewmodels

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.core.RemoteConfig
import app.core.config.ConstantUtils
import com.google.android.gms.ads.AdStandIn
import eventlog.sdk.core.EventLogger
import app.util.TypeUtilsKt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.viewmodels.AdViewModel.AdState

/** The splash preloads the result-page interstitial through the ads stand-in; none for VIP. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TypeUtilsKt.appContext = app
        RemoteConfig.init()
        AdStandIn.setFill(true)
    }

    /**
     * Runs twenty rounds of the main looper's queued tasks, each followed by a 20 ms sleep, about
     * 400 ms in all. Work finished on other threads during a sleep can post to the main looper,
     * and the next round then runs it.
     */
    private fun idle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun interstitialLoadsAndShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = InterstitialAdViewModel(app)
        AdViewModel(app).loadAd(activity, interstitial)
        idle()
        assertEquals(AdState.LOAD_SUCCESS, interstitial.adState.value)
        // The interstitial must have been requested under ConstantUtils.inter_2; any other unit id
        // fails here even when the load itself succeeded.
        assertTrue(AdStandIn.getRequestedAdUnits().contains(ConstantUtils.inter_2))

        // Called only after LOAD_SUCCESS was asserted, and the test expects true. The next idle
        // runs what the show left queued before ads_imp and ads_close are looked for.
        assertTrue(interstitial.showWhenReady())
        idle()
        val names = EventLogger.getInstance().trackedEvents.map { it.name }
        assertTrue(names.containsAll(listOf("ads_load", "ads_loaded", "ads_imp", "ads_close")))
    }

    @Test
    fun noInterstitialForVip() {
        LocalConfig.isVip = true
        // Counted before loading, so the comparison below ignores requests that setUp or earlier
        // work already made.
        val before = AdStandIn.getRequestedAdUnits().size
        val interstitial = InterstitialAdViewModel(app)
        assertFalse(interstitial.isAdsEnabled())
        AdViewModel(app).loadAd(Robolectric.buildActivity(Activity::class.java).setup().get(), interstitial)
        idle()
        assertEquals(before, AdStandIn.getRequestedAdUnits().size)
        assertEquals(AdState.UN_INITIALIZE, interstitial.adState.value)
    }

    @Test
    fun nativeAdFillsTheResultPageContainer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adViewModel = AdViewModel(app)
        adViewModel.loadNativeAd(activity)
        idle()
        val container = FrameLayout(activity)
        // value!! throws if no native ad arrived during idle(). populateNativeAdView fills the
        // fresh container, and its native_title text must equal AdStandIn.TEST_HEADLINE.
        adViewModel.nativeAdLiveData.value!!.populateNativeAdView(activity, container)
        assertEquals(AdStandIn.TEST_HEADLINE, container.findViewById<TextView>(R.id.native_title).text.toString())
        idle()
        val names = EventLogger.getInstance().trackedEvents.map { it.name }
        assertTrue(names.containsAll(listOf("nads_load", "nads_loaded", "nads_imp")))
    }
}
