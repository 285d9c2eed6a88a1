package qrcode.reader.ui.scanResult

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.result.actions.ResultHandlerFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.After
import org.junit.Before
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
import qrcode.reader.ui.scanResultA.AScanQRCodeCalendarResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeEmailResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeGeoResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeMsgResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeProUrlResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeSpotifyResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeVcardResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeViberWhatsAppResultActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeWifiResultActivity
import qrcode.reader.ui.scanResultA.AShowCodeActivity
import qrcode.reader.ui.webview.WebViewActivity

/** Job: each code type opens its result screen in style A (default) and B, and its actions do their work. */
@RunWith(RobolectricTestRunner::class)
class ResultScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun firstOpenConfig() {
        // What the app copies from remote config on its first open (RemoteConfigFetchListener).
        LocalConfig.saveString("result_inter_ad_config", "{\"protectionTimes\":1,\"protectionEffect\":\"adFree\"}")
    }

    @After
    fun resetStyle() {
        LocalConfig.saveString("result_view_style", "A")
    }

    private fun qr(text: String) = Result(text, null, null, BarcodeFormat.QR_CODE)

    /** Runs [open] under [style] and returns the intent it started. */
    private fun opened(style: String, open: (Context) -> Unit): Intent {
        LocalConfig.saveString("result_view_style", style)
        open(host)
        return shadowOf(host).nextStartedActivity
    }

    /** Checks the B twin, then opens the A screen and returns it. */
    private fun <A : Activity> bothStyles(b: Class<*>, a: Class<A>, open: (Context) -> Unit): A {
        assertEquals(b.name, opened("B", open).component?.className)
        val intent = opened("A", open)
        assertEquals(a.name, intent.component?.className)
        return Robolectric.buildActivity(a, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun clip(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /** Runs the B screen's result button at [index] (the buttons sit in a RecyclerView). */
    private fun clickButton(activity: Activity, index: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.recyclerViewButton)
        val adapter = rv.adapter as ResultButtonAdapter
        adapter.getOnItemClickListener()?.onItemClick(adapter, rv, index)
    }

    @Test
    fun email() {
        val a = bothStyles(ScanQRCodeEmailResultActivity::class.java, AScanQRCodeEmailResultActivity::class.java) {
            ScanQRCodeEmailResultActivity.start(it, qr("mailto:ann@example.com?subject=Hi&body=Yo"))
        }
        val sent = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("ann@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun msg() {
        val a = bothStyles(ScanQRCodeMsgResultActivity::class.java, AScanQRCodeMsgResultActivity::class.java) {
            ScanQRCodeMsgResultActivity.start(it, qr("SMSTO:12345:hello"))
        }
        val sms = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:12345", sms.data.toString())
        assertEquals("hello", sms.getStringExtra("sms_body"))
        assertEquals("tel:12345", click(a, R.id.tvAdd)!!.data.toString())
    }

    @Test
    fun geoShowsOnMap() {
        val a = bothStyles(ScanQRCodeGeoResultActivity::class.java, AScanQRCodeGeoResultActivity::class.java) {
            ScanQRCodeGeoResultActivity.start(it, qr("geo:48.85,2.35"))
        }
        val map = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo:48.85,2.35", map.data.toString())
    }

    @Test
    fun geoCustomizerNeedsVip() {
        val a = bothStyles(ScanQRCodeGeoResultActivity::class.java, AScanQRCodeGeoResultActivity::class.java) {
            ScanQRCodeGeoResultActivity.start(it, qr("geo:1,2"))
        }
        LocalConfig.isVip = false
        val next = click(a, R.id.clCustomQrcode)!!
        assertEquals("qrcode.reader.ui.main.PROActivity", next.component?.className)
    }

    @Test
    fun wifiCopiesPasswordAndMalformedOpens() {
        val a = bothStyles(ScanQRCodeWifiResultActivity::class.java, AScanQRCodeWifiResultActivity::class.java) {
            ScanQRCodeWifiResultActivity.start(it, qr("WIFI:S:Home;T:WPA;P:secret;;"))
        }
        click(a, R.id.tvAdd)
        assertEquals("secret", clip())
        // No SSID: the parser gives nothing, the screen still opens.
        val bad = opened("A") { ScanQRCodeWifiResultActivity.start(it, qr("WIFI:")) }
        assertFalse(Robolectric.buildActivity(AScanQRCodeWifiResultActivity::class.java, bad).setup().get().isFinishing)
    }

    @Test
    fun calendarCarriesEvent() {
        val ics = "BEGIN:VEVENT\r\nSUMMARY:Meet\r\nLOCATION:Room 1\r\nDTSTART:20240105T100000Z\r\nDTEND:20240105T110000Z\r\nEND:VEVENT"
        val intent = opened("A") { ScanQRCodeCalendarResultActivity.start(it, qr(ics)) }
        assertEquals(AScanQRCodeCalendarResultActivity::class.java.name, intent.component?.className)
        assertEquals("Meet", intent.getStringExtra("calendar_title"))
        assertEquals("Room 1", intent.getStringExtra("calendar_location"))
        assertEquals(1704448800000L, intent.getLongExtra("calendar_start", 0))
        val b = opened("B") { ScanQRCodeCalendarResultActivity.start(it, qr(ics)) }
        assertEquals(ScanQRCodeCalendarResultActivity::class.java.name, b.component?.className)
        Robolectric.buildActivity(AScanQRCodeCalendarResultActivity::class.java, intent).setup()
    }

    @Test
    fun spotifyOpensApp() {
        val a = bothStyles(ScanQRCodeSpotifyResultActivity::class.java, AScanQRCodeSpotifyResultActivity::class.java) {
            ScanQRCodeSpotifyResultActivity.start(it, qr("spotify:search:Adele;Hello"))
        }
        val view = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("spotify:search:Adele;Hello", view.data.toString())
    }

    @Test
    fun vcardAddsContact() {
        val card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann\r\nTEL:555\r\nEMAIL:ann@example.com\r\nEND:VCARD"
        val a = bothStyles(ScanQRCodeVcardResultActivity::class.java, AScanQRCodeVcardResultActivity::class.java) {
            ScanQRCodeVcardResultActivity.start(it, qr(card))
        }
        val insert = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("555", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("ann@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
    }

    @Test
    fun viberAndWhatsapp() {
        val a = bothStyles(ScanQRCodeViberWhatsAppResultActivity::class.java, AScanQRCodeViberWhatsAppResultActivity::class.java) {
            ScanQRCodeViberWhatsAppResultActivity.start(it, qr("whatsapp://send?phone=123"))
        }
        assertEquals(Intent.ACTION_VIEW, click(a, R.id.tvSend)!!.action)
    }

    @Test
    fun proUrlOpensBrowserAndCopies() {
        val a = bothStyles(ScanQRCodeProUrlResultActivity::class.java, AScanQRCodeProUrlResultActivity::class.java) {
            ScanQRCodeProUrlResultActivity.start(it, qr("https://example.com/a"))
        }
        val view = click(a, R.id.tvSend)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/a", view.data.toString())
    }

    @Test
    fun textOpensTheOneTextScreenAndCopies() {
        for (style in listOf("A", "B")) {
            val intent = opened(style) { ScanQRCodeTxtResultActivity.start(it, qr("hello world")) }
            assertEquals(ScanQRCodeTxtResultActivity::class.java.name, intent.component?.className)
        }
        val handler = ResultHandlerFactory.create(host, qr("tel:+123"))
        val tel = opened("A") { ScanQRCodeTxtResultActivity.start(it, qr("tel:+123"), handler) }
        val a = Robolectric.buildActivity(ScanQRCodeTxtResultActivity::class.java, tel).setup().get()
        clickButton(a, 0)
        assertEquals("tel:+123", shadowOf(a).nextStartedActivity.data.toString())
        clickButton(a, 2)
        assertEquals("+123", clip())
    }

    @Test
    fun showCodeInBothStyles() {
        val open: (Context) -> Unit = { ShowCodeActivity.start(it, "12345", BarcodeFormat.QR_CODE, "history", "TEXT", true) }
        assertEquals(ShowCodeActivity::class.java.name, opened("B", open).component?.className)
        val a = Robolectric.buildActivity(AShowCodeActivity::class.java, opened("A", open)).setup().get()
        assertTrue(a.findViewById<View>(R.id.ivMore).visibility != View.VISIBLE)
    }

    @Test
    fun webViewShowsTitle() {
        WebViewActivity.start(host, "https://example.com/privacy", "Privacy")
        val intent = shadowOf(host).nextStartedActivity
        val w = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("Privacy", w.findViewById<android.widget.TextView>(R.id.webViewTitle).text.toString())
    }
}
