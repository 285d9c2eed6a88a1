package qrcode.reader.ui.create

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import app.codec.table.QrEncoder
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.views.create.CustomCreateTitleEditView

/** Job: create a code of each kind (My Codes -> Create); PRO kinds open the paywall for non-VIP users. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateScreensTest {

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** Opens the screen, checks Create refuses the empty form, fills it, creates, and returns the saved code's text. */
    private fun <T : Activity> create(cls: Class<T>, type: QRCodeType, fill: (T) -> Unit): String {
        val intent = Intent().putExtra("create_code_model", CreateQRCodeType(type))
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val create = activity.findViewById<TextView>(R.id.tvCreate)
        assertFalse(create.isEnabled)
        fill(activity)
        assertTrue(create.isEnabled)
        create.performClick()
        var started: Intent? = null
        repeat(100) {
            if (started == null) {
                shadowOf(Looper.getMainLooper()).idle()
                started = shadowOf(activity).nextStartedActivity
                if (started == null) Thread.sleep(20)
            }
        }
        val text = started!!.getParcelableExtra<CreateEntity>("createEntity")?.text ?: started!!.getStringExtra("scan_content")!!
        assertEquals(text, decode(QrEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, null, 400)))
        return text
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.field(id: Int, text: String) =
        findViewById<CustomCreateTitleEditView>(id).findViewById<EditText>(R.id.etInput).setText(text)

    @Test
    fun eachScreenBuildsItsCode() {
        assertEquals("hello", create(CreateQRCodeTxtActivity::class.java, QRCodeType.TEXT) { it.type(R.id.etContent, "hello") })
        assertEquals("geo:52.5,13.4", create(CreateQRCodeGeoActivity::class.java, QRCodeType.GEO) {
            it.type(R.id.etLatitude, "52.5"); it.type(R.id.etLongitude, "13.4")
        })
        assertEquals("mailto:a@b.c?cc=&subject=Hi&body=", create(CreateQRCodeEmailActivity::class.java, QRCodeType.EMAIL) {
            it.type(R.id.etEmail, "a@b.c"); it.type(R.id.etSubject, "Hi")
        })
        assertEquals("WIFI:S:Home;P:secret;T:WPA;H:false", create(CreateQRCodeWifiActivity::class.java, QRCodeType.WIFI) {
            it.type(R.id.etWifiName, "Home"); it.type(R.id.etPassword, "secret")
        })
        assertEquals("spotify:search:Muse;Uprising", create(CreateQRCodeSpotifyActivity::class.java, QRCodeType.SPOTIFY) {
            it.type(R.id.etArtist, "Muse"); it.type(R.id.etSong, "Uprising")
        })
        assertTrue(create(CreateQRCodePROUrlActivity::class.java, QRCodeType.FACEBOOK) { it.type(R.id.etUrl, "https://www.facebook.com/me") }
            .endsWith("facebook.com/me"))
        assertEquals("whatsapp://send?phone=+15551234", create(CreateQRCodeViberWhatsAppActivity::class.java, QRCodeType.WHATSAPP) {
            it.type(R.id.etCode, "1"); it.type(R.id.etPhoneNumber, "5551234")
        })
        val vcard = create(CreateQRCodeVcardActivity::class.java, QRCodeType.VCARD) {
            it.field(R.id.etFirstName, "Ann"); it.field(R.id.etLastName, "Lee"); it.field(R.id.etPhone, "555"); it.field(R.id.etEmail, "a@b.c")
        }
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("FN:Ann Lee"))
        val event = create(CreateQRCodeCalendarActivity::class.java, QRCodeType.CALENDAR) {
            it.field(R.id.etTitle, "Party"); it.field(R.id.etStart, "August 6,2005,2:05 PM"); it.field(R.id.etEnd, "August 6,2005,4:00 PM")
        }
        assertTrue(event, event.contains("SUMMARY:Party") && event.contains("DTSTART:20050806T140500"))
    }

    @Test
    fun proTilesOpenThePaywallForNonVip() {
        val activity = Robolectric.buildActivity(CreateQrCodeTypeActivity::class.java,
            CreateQrCodeTypeActivity.getInstance(androidx.test.core.app.ApplicationProvider.getApplicationContext())).setup().get()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.clRootView).performClick()
        assertEquals(CreateQRCodeTxtActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        list.findViewHolderForAdapterPosition(9)!!.itemView.findViewById<android.view.View>(R.id.clRootView).performClick()
        assertEquals(qrcode.reader.ui.main.PROActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
