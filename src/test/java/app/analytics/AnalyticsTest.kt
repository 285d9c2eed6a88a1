/*
 * Robolectric tests for the analytics side: scan events sent through EventTracker and the
 * remote-config defaults stored on a first open. Both tests read what reached the EventLogger
 * singleton through its tracked-event list. That list is cleared before each test, so event names
 * and counts are only this test's. The first-open test checks the values on
 * RemoteConfigHelper.instance, the values copied into LocalConfig, the cleared first-open flag and
 * the two events logged on the way.
 */
package app.analytics

import android.app.Application
import android.os.Looper
import app.core.RemoteConfig
import androidx.test.core.app.ApplicationProvider
import eventlog.sdk.core.EventLogger
import app.util.TypeUtilsKt
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qrcode.reader.repository.local.LocalConfig

/** Analytics events reach the logging stand-in; remote-config defaults reach the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {

    /**
     * A getter rather than a stored value, so each use reads the singleton's list as it is at that
     * moment.
     */
    private val events get() = EventLogger.getInstance().trackedEvents

    @Before
    fun setUp() {
        // Set before each test, ahead of any call that reads the shared context.
        TypeUtilsKt.appContext = ApplicationProvider.getApplicationContext()
        // The logger is a singleton, so events logged by an earlier test would otherwise still be
        // in the list.
        EventLogger.getInstance().clearTrackedEvents()
    }

    @Test
    fun scanEventsAreCountedAndCutTo80Characters() {
        // 100 characters, so the expected cut to 80 characters shows in the stored "code" value.
        val code = "x".repeat(100)
        // With no format and no decoder given, the test expects code_type "UNKNOWN" and decoder
        // "HuaWei".
        EventTracker.logScanSucceedCounted("scanner", "TEXT", null, code)
        EventTracker.logScanSucceedCounted("scanner", "TEXT", "QR_CODE", "abc", "zxing")
        assertEquals(listOf("scanSucceed_1", "scanSucceed_2"), events.map { it.name })
        assertEquals("x".repeat(80), events[0].ext["code"])
        assertEquals("UNKNOWN", events[0].ext["code_type"])
        assertEquals("HuaWei", events[0].ext["decoder"])
        assertEquals("zxing", events[1].ext["decoder"])
    }

    @Test
    fun firstOpenStoresTheRemoteDefaults() {
        LocalConfig.saveBoolean("is_first_open", true)
        RemoteConfig.init()
        // Runs the work that init() posted to the main looper before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle()

        val helper = RemoteConfigHelper.instance
        assertEquals(24L, helper.iapRateIntervalHours)
        assertTrue(helper.isMultiDecoderEnabled)
        assertEquals(1, helper.resultInterAdConfig?.protectionTimes)
        assertEquals("A", LocalConfig.resultViewStyle)
        assertTrue(LocalConfig.getBoolean("multi_decoder_enable", false))
        assertEquals("adFree", LocalConfig.resultInterAdConfig?.protectionEffect)
        // After the defaults are stored, the first-open flag is expected to be false.
        assertFalse(LocalConfig.getBoolean("is_first_open", true))
        assertEquals("A", events.single { it.name == "grouping_resolved" }.pub)
        assertTrue(events.any { it.name == "remote_config_updated" })
    }
}
