package qrcode.reader.ui

import android.graphics.Rect
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.event.IntBox
import me.majiajie.pagerbottomtabstrip.PageNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.utils.RxEventBus

/** The bottom bar switches the four tabs; Back, "Remove Ads" and page events. */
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

    /** StartAppTest covers the launcher start to Main; here each tab tap shows that tab's page. */
    @Test
    fun eachTabTapShowsThatTab() {
        val main = startMain()
        val tabs = main.findViewById<PageNavigationView>(R.id.tabView)
        assertEquals(4, tabs.childCount)
        for (tab in listOf(1, 2, 3, 0)) {
            tabs.getChildAt(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tab, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
            (0..3).forEach { page ->
                assertEquals(page == tab, main.pagerAdapter!!.getItem(page).requireView().getGlobalVisibleRect(Rect()))
            }
        }
    }

    /** An IntBox event selects a page, "Remove Ads" opens the paywall, and two quick Backs exit. */
    @Test
    fun eventsRemoveAdsAndDoubleBack() {
        val main = startMain()
        RxEventBus.instance.post(IntBox(2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        main.findViewById<View>(R.id.tvRemoveAds).performClick()
        assertEquals(PROActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
