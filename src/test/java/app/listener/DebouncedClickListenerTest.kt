package app.listener

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import qrcode.barcode.qr.scanner.reader.scan.free.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebouncedClickListenerTest {

    @Test
    fun secondClickWithinTheGapIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setOnClickListener(DebouncedClickListener<View>(view) { clicks++ })
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        // a zero gap on the view lets the next click through
        view.setTag(R.id.triggerDelayKey, 0L)
        view.performClick()
        assertEquals(2, clicks)
    }
}
