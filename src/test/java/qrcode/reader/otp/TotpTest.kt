/*
 * Checks one-time password generation and its countdown against a clock the test sets by hand.
 * FixedClock overrides nowMillis, so OtpProvider derives the 30-second time step from millis.
 * TotpCountdownTask reports to its listener the time left in the current step and each change of
 * step.
 */
package qrcode.reader.otp

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TotpTest {

    private class FixedClock(var millis: Long) : TotpClock(ApplicationProvider.getApplicationContext()) {
        override fun nowMillis() = millis
    }

    // RFC 6238 appendix B, SHA1: the ASCII secret "12345678901234567890" in base32.
    private val uri = "otpauth://totp/Example:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&digits=8"

    @Test
    fun rfc6238TestVectors() {
        // Unix seconds mapped to expected eight-digit codes; with 30 s steps, 59 s falls in step 1
        // and 1111111109 s in step 37037036.
        val vectors = mapOf(59L to "94287082", 1111111109L to "07081804", 1111111111L to "14050471",
            1234567890L to "89005924", 2000000000L to "69279037", 20000000000L to "65353130")
        for ((seconds, code) in vectors) {
            val provider = OtpProvider(30, FixedClock(seconds * 1000))
            assertEquals("T=$seconds", code, provider.respondToChallenge(uri, 8, null))
        }
        // Six digits by default; a URI without a valid secret gives no code.
        assertEquals("287082", OtpProvider(30, FixedClock(59_000)).respondToChallenge(uri, 0, null))
        assertNull(OtpProvider(30, FixedClock(59_000)).respondToChallenge("otpauth://totp/x?secret=1!", 6, null))
    }

    @Test
    fun countdownReportsRemainingTimeAndNewSteps() {
        val clock = FixedClock(25_000)
        val task = TotpCountdownTask(OtpProvider(30, clock))
        val remaining = ArrayList<Long>()
        var changes = 0
        task.listener = object : TotpCountdownTask.Listener {
            override fun onTotpCountdown(millisRemaining: Long) { remaining.add(millisRemaining) }
            override fun onTotpCounterValueChanged() { changes++ }
        }
        // At 25,000 ms the clock is in step 0, which runs from 0 to 30,000 ms, so the first report
        // is 30,000 − 25,000 = 5,000 ms and counts as one step change.
        task.startAndNotifyListener()
        assertEquals(listOf(5_000L), remaining)
        assertEquals(1, changes)
        // At 31,000 ms the clock is in step 1, leaving 60,000 − 31,000 = 29,000 ms; idling 100 ms
        // of looper time lets the task report again.
        clock.millis = 31_000
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(29_000L, remaining.last())
        assertEquals(2, changes)
        task.stop()
    }
}
