/*
 * Tests clickWithTrigger on a plain View. With the default gap, the second of two back-to-back
 * clicks is dropped. With a gap of 0, both clicks run the action.
 */
package app.listener

import android.app.Application
import android.view.View
import app.typeutil.clickWithTrigger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebouncedClickListenerTest {

    @Test
    fun secondClickWithinTheGapIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        // Default gap: the two performClick calls below come right after each other.
        view.clickWithTrigger { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun clickAfterTheGapGoesThrough() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        // A gap of 0 lets every click through, however close together.
        view.clickWithTrigger(time = 0) { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(2, clicks)
    }
}
