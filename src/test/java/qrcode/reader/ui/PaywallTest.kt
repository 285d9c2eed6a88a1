/*
 * Follows a first launch from SplashActivity into MainActivity and on to PROActivity, where the
 * plan list fills with SKU details from the billing store. Buying there with the test store leaves
 * the user non-VIP and the screen open, and Terms opens the web view. The billing singletons and
 * recorded purchases are reset before the test.
 */
package qrcode.reader.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.billingrepo.BillingState
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.view.PremiumSkuView
import qrcode.reader.ui.webview.WebViewActivity

/** A non-VIP first open shows the paywall with its plans; buying there leaves the user non-VIP; terms open. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    @Before
    fun reset() = BillingState.reset()

    /**
     * Up to 100 rounds, 50 ms apart, since SKU details and purchase results arrive through the
     * main looper.
     */
    private fun waitFor(condition: () -> Boolean) = assertTrue(qrcode.reader.waitFor(100, 50, condition))

    @Test
    fun firstOpenShowsThePlansAndBuyingStaysUnpaid() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val mainIntent = shadowOf(splash).nextStartedActivity
        // Splash tags this launch as firstOpen, and Main, started with that intent, opens the
        // paywall next.
        assertEquals("firstOpen", mainIntent.getStringExtra("from_source"))
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        val proIntent = shadowOf(main).nextStartedActivity
        assertEquals(PROActivity::class.java.name, proIntent.component?.className)

        val pro = Robolectric.buildActivity(PROActivity::class.java, proIntent).setup().get()
        val plans = pro.findViewById<PremiumSkuView>(R.id.premiumSkuView)
        waitFor { plans.currentSkuDetails != null }
        val yearPrice = plans.findViewById<View>(R.id.yearView).findViewById<TextView>(R.id.tvPrice)
        assertEquals(pro.getString(R.string.price_year, "$19.99"), yearPrice.text.toString())

        pro.findViewById<View>(R.id.tvBuy).performClick()
        // skuChosen returning to false shows the purchase flow has come back, here without
        // granting VIP.
        waitFor { !pro.skuChosen }
        assertFalse(LocalConfig.isVip)
        assertFalse(pro.isFinishing)
        pro.findViewById<View>(R.id.tvTerms).performClick()
        assertEquals(WebViewActivity::class.java.name, shadowOf(pro).nextStartedActivity.component?.className)
    }
}
