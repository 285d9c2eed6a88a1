/*
 * Checks that the application's start-up installs an HTTP response cache and returns the same
 * storage object on each call. It checks that its factory hands out one shared
 * InterstitialAdViewModel and a BillingViewModel. Once its asynchronous background start-up ends,
 * it checks that the application tracks newly created activities and has logged a
 * remote_config_updated event.
 */
package qrcode.reader.base

import android.app.Activity
import android.net.http.HttpResponseCache
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import eventlog.sdk.core.EventLogger
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.reader.viewmodels.BillingViewModel
import qrcode.reader.viewmodels.InterstitialAdViewModel

/** WalkieApplication.onCreate sets up storage, network cache, view-model store and activity callbacks. */
@RunWith(RobolectricTestRunner::class)
class WalkieApplicationTest {

    @Test
    fun onCreateRunsThrough() {
        val app = ApplicationProvider.getApplicationContext<WalkieApplication>()
        assertNotNull(HttpResponseCache.getInstalled())
        assertSame(app.getStorage(), app.getStorage())
        val provider = ViewModelProvider(app, app.getFactory())
        assertSame(provider.get(InterstitialAdViewModel::class.java), provider.get(InterstitialAdViewModel::class.java))
        assertNotNull(provider.get(BillingViewModel::class.java))

        // the background start-up (remote config, OTP injector) ends by registering the activity callbacks
        var activity: Activity? = null
        // Polls up to 100 rounds, 50 ms apart, idling the main looper each round and building a
        // new activity. An activity created before the callbacks were registered is never seen by
        // them, so the loop stops only once a freshly built one shows up in app.activities.
        repeat(100) {
            if (activity != null && app.activities.contains(activity)) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        }
        assertTrue(app.activities.contains(activity))
        assertTrue(EventLogger.getInstance().trackedEvents.any { it.name == "remote_config_updated" })
    }
}
