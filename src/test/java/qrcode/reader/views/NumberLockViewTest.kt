/*
 * Drives NumberLockView the way a finger would. press finds a key by its label among the rows'
 * FrameLayout children and sends it a down and then an up touch event. The single test types "12",
 * deletes once, types "345" and then a fifth digit. It then checks that the listener got "1345"
 * and only that, and that showError clears the entry so a later press starts over.
 */
package qrcode.reader.views

import android.app.Application
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The PIN pad: four digits reach the listener once, delete removes the last one, an error empties it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NumberLockViewTest {

    private fun NumberLockView.press(digit: Char) {
        // Flattens the rows into their children, keeps the FrameLayout keys and picks the first
        // whose child at index 1 is a TextView showing the digit; first throws if no key shows it.
        val key = (0 until childCount).flatMap { r ->
            (getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } }
        }.filterIsInstance<FrameLayout>().first { (it.getChildAt(1) as TextView).text == digit.toString() }
        // The key gets a touch sequence, not performClick, so the test depends on the key acting
        // on the down/up pair.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    @Test
    fun typesDeletesAndResetsAfterAnError() {
        val context = RuntimeEnvironment.getApplication()
        val view = NumberLockView(context)
        val entered = ArrayList<String>()
        view.setInputListener { entered.add(it) }
        "12".forEach { view.press(it) }
        view.deleteView.performClick()
        "345".forEach { view.press(it) }
        // A fifth digit after "1345"; the assertions expect it to be ignored, with no second
        // listener call.
        view.press('6')
        assertEquals(listOf("1345"), entered)
        assertEquals("1345", view.input.toString())

        view.showError(context)
        assertEquals("", view.input.toString())
        // Moves the main looper's clock on by 600 ms, so anything showError scheduled has run
        // before the next press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.press('7')
        assertEquals("7", view.input.toString())
    }
}
