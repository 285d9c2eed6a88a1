/*
 * Checks which handler ResultHandlerFactory picks for each kind of scanned text, and the intent
 * each action starts. The activity's shadow records every started intent, and nextStartedActivity
 * takes the oldest one not yet read. So each performAction is checked against the intent it
 * started. Geo, mail, product, tel, web and plain-text contents are covered, along with a null
 * result.
 */
package app.result.actions

import android.app.Activity
import android.content.Intent
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResultType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The handler picked for each code type, and the intents its actions start. */
@RunWith(RobolectricTestRunner::class)
class ResultHandlerFactoryTest {
    /**
     * One activity per test instance; every handler starts its intents from it.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A null text gives a null Result, to test the empty scan.
     */
    private fun handler(text: String?, format: BarcodeFormat = BarcodeFormat.QR_CODE) =
        ResultHandlerFactory.create(activity, text?.let { Result(it, null, null, format) })

    @Test
    fun geoOpensMapAndDirections() {
        val map = handler("geo:48.85,2.35?q=Paris")
        assertTrue(map is MapResultHandler)
        // Action 0 opens the geo URI itself.
        map.performAction(0)
        assertEquals("geo:48.85,2.35?q=Paris", shadowOf(activity).nextStartedActivity.data.toString())
        // Action 1 asks for directions, with the coordinates as daddr: "48.85,2.35".
        map.performAction(1)
        assertEquals("http://maps.google.com/maps?f=d&daddr=48.85,2.35", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun emailComposesMessage() {
        val mail = handler("mailto:ann@example.com?subject=Hi")
        assertTrue(mail is ContactResultHandler)
        // Action 0 starts an ACTION_SENDTO intent whose subject comes from the mailto query.
        mail.performAction(0)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun productSearchesAndEmptyScanIsText() {
        // A 12-digit UPC-A code is parsed as a product.
        val product = handler("012345678905", BarcodeFormat.UPC_A)
        assertEquals(ParsedResultType.PRODUCT, product.parsedResult.type)
        // Action 1 starts a search carrying the digits as its "query" extra.
        product.performAction(1)
        assertEquals("012345678905", shadowOf(activity).nextStartedActivity.getStringExtra("query"))
        // A null result is parsed as text.
        assertEquals(ParsedResultType.TEXT, handler(null).parsedResult.type)
        assertTrue(handler("hello") is DefaultResultHandler)
    }

    @Test
    fun otherTypesSearchOpenOrDial() {
        // For plain text, action 0 starts a search with the text as its query.
        handler("hello").performAction(0)
        assertEquals("hello", shadowOf(activity).nextStartedActivity.getStringExtra("query"))
        handler("https://example.com/a").performAction(0)
        assertEquals("https://example.com/a", shadowOf(activity).nextStartedActivity.dataString)
        // A tel: URI opens the dialer through ACTION_DIAL.
        handler("tel:+123").performAction(0)
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
    }
}
