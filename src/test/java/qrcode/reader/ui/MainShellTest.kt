package qrcode.reader.ui

import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity

/** Jobs 1 and 3: the app starts on Main with its bottom bar, and a tab tap shows that tab. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    /** Splash of a non-VIP user inside the paywall interval routes straight to Main. */
    private fun startMain(): MainActivity {
        LocalConfig.saveOpenIapTime()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun appStartLandsOnMainWithTheTabBar() {
        val main = startMain()
        assertEquals(4, main.findViewById<PageNavigationView>(R.id.tabView).childCount)
        assertEquals(0, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun tabTapShowsThatTab() {
        val main = startMain()
        main.findViewById<PageNavigationView>(R.id.tabView).getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val lockItem = main.findViewById<View>(R.id.llLockApp)
        assertNotNull(lockItem)
        assertTrue(lockItem.isShown)
    }
}
