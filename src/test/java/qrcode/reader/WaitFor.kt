package qrcode.reader

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (Room, billing and the camera answer through it) until [check] holds: up to [rounds] rounds, [pauseMs] apart. */
fun waitFor(rounds: Int = 200, pauseMs: Long = 25, check: () -> Boolean): Boolean {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return true
        Thread.sleep(pauseMs)
    }
    return check()
}
