/*
 * Drives the create screens end to end under native graphics, so rendered bitmaps can be decoded.
 * Each form builds its code text and enables Create only once filled; Create starts a result
 * screen, the row lands in createTable and it shows in MainMyCodesFragment. The edit, export,
 * delete and share paths of My Codes and the colour and logo choices of CustomQrcodeActivity are
 * checked by decoding images with zxing and reading the table with raw SQL. The FileProvider path
 * cache and the database singleton are cleared after each test.
 */
package qrcode.reader.ui.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.codec.table.QrEncoder
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.route.QRCodeRouter
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.MainMyCodesFragment
import qrcode.reader.views.create.CustomCreateTitleEditView
import java.io.File

/** Create a code of each kind, My Codes (list, edit, export, delete), the custom style screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateScreensTest {
    private val app: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so after DatabaseState.reset each access fetches the database instance of the
     * current application.
     */
    private val db get() = QRCodeDatabase.getInstance(app)

    @After
    fun tearDown() {
        // FileProvider keeps its path strategies per authority in a static map; an empty one stops
        // the next test's application from reusing paths resolved against the previous
        // application's directories.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        DatabaseState.reset()
    }

    /**
     * Feeds the bitmap's ARGB pixels to zxing as luminance, binarises them and decodes a QR code;
     * an image with no readable code makes decode throw and fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels(bitmap))
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /**
     * Copies all pixels row by row, stride equal to the width, into one array of width × height
     * ints.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    private fun waitFor(what: () -> Boolean) = assertTrue(qrcode.reader.waitFor(200, 10, what))

    /** Room loads off the main thread: runs the main looper until the list holds [count] rows, laid out. */
    private fun rows(rv: RecyclerView, count: Int): List<View> {
        waitFor { rv.adapter!!.itemCount == count }
        // A forced 1080 × 4000 px layout binds the rows; without layout
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Runs raw SQL on the database off the main thread and returns the first column of each row as
     * text.
     */
    private fun texts(sql: String) = runBlocking(Dispatchers.IO) {
        db.query(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    /** Taps Create and returns the result screen it opens. */
    private fun tapCreate(activity: Activity): Intent {
        activity.findViewById<TextView>(R.id.tvCreate).performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so the value seen while
        // polling is kept in started.
        waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        return started!!
    }

    /** Opens the screen, checks Create refuses the empty form, fills it, creates, and returns the saved code's text. */
    private fun <T : Activity> create(cls: Class<T>, type: QRCodeType, clear: (T) -> Unit = {}, fill: (T) -> Unit): String {
        // The screen takes its kind from the create_code_model extra, so one activity class serves
        // several types, as the text screen does for TEXT, URL and MESSAGE.
        val intent = Intent().putExtra("create_code_model", CreateQRCodeType(type))
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val create = activity.findViewById<TextView>(R.id.tvCreate)
        // Fields that open prefilled are emptied first so Create starts disabled.
        clear(activity)
        assertFalse(create.isEnabled)
        fill(activity)
        assertTrue(create.isEnabled)
        val started = tapCreate(activity)
        // Uses the createEntity extra's text when present, otherwise scan_content. Encoding it
        // into a 400 px QR bitmap and decoding it back must give the same text.
        val text = started.getParcelableExtra<CreateEntity>("createEntity")?.text ?: started.getStringExtra("scan_content")!!
        assertEquals(text, decode(QrEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, null, 400)))
        return text
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.field(id: Int, text: String) =
        findViewById<CustomCreateTitleEditView>(id).findViewById<EditText>(R.id.etInput).setText(text)

    /**
     * Hosts the fragment in a bare AppCompatActivity and commits it now, so its view exists as
     * soon as this returns.
     */
    private fun myCodes(): MainMyCodesFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return MainMyCodesFragment().also {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    private val MainMyCodesFragment.list get() = requireView().findViewById<RecyclerView>(R.id.recyclerview)

    @Test
    fun eachScreenBuildsItsCodeAndItShowsInMyCodes() {
        assertEquals("hello", create(CreateQRCodeTxtActivity::class.java, QRCodeType.TEXT) { it.type(R.id.etContent, "hello") })
        assertEquals("https://example.com", create(CreateQRCodeTxtActivity::class.java, QRCodeType.URL) { it.type(R.id.etPhone, "https://example.com") })
        assertEquals("sms:555:hi", create(CreateQRCodeTxtActivity::class.java, QRCodeType.MESSAGE) {
            it.type(R.id.etContent, "hi"); it.type(R.id.etPhone, "555")
        })
        assertEquals("geo:52.5,13.4", create(CreateQRCodeGeoActivity::class.java, QRCodeType.GEO) {
            it.type(R.id.etLatitude, "52.5"); it.type(R.id.etLongitude, "13.4")
        })
        // Empty cc and body values are still written into the mailto query.
        assertEquals("mailto:a@b.c?cc=&subject=Hi&body=", create(CreateQRCodeEmailActivity::class.java, QRCodeType.EMAIL) {
            it.type(R.id.etEmail, "a@b.c"); it.type(R.id.etSubject, "Hi")
        })
        // Fields come out as S, P, T and H in that order, with WPA when no security type is
        // chosen.
        assertEquals("WIFI:S:Home;P:secret;T:WPA;H:false", create(CreateQRCodeWifiActivity::class.java, QRCodeType.WIFI) {
            it.type(R.id.etWifiName, "Home"); it.type(R.id.etPassword, "secret")
        })
        val wifi = create(CreateQRCodeWifiActivity::class.java, QRCodeType.WIFI) {
            it.type(R.id.etWifiName, "Home"); it.type(R.id.etPassword, "ab;cd")
        }
        // zxing's Wi-Fi parser reading ab;cd back shows the semicolon in the password survives in
        // a form the parser understands.
        assertEquals("ab;cd", (ResultParser.parseResult(Result(wifi, null, null, BarcodeFormat.QR_CODE)) as WifiParsedResult).password)
        assertEquals("spotify:search:Muse;Uprising", create(CreateQRCodeSpotifyActivity::class.java, QRCodeType.SPOTIFY) {
            it.type(R.id.etArtist, "Muse"); it.type(R.id.etSong, "Uprising")
        })
        // the URL field opens with the platform's prefix: emptied, it refuses too
        assertTrue(create(CreateQRCodePROUrlActivity::class.java, QRCodeType.FACEBOOK, { it.type(R.id.etUrl, "") }) {
            it.type(R.id.etUrl, "https://www.facebook.com/me")
        }.endsWith("facebook.com/me"))
        // Country code 1 and number 5551234 join as +15551234; WhatsApp and Viber share one screen
        // and differ in scheme and parameter name.
        assertEquals("whatsapp://send?phone=+15551234", create(CreateQRCodeViberWhatsAppActivity::class.java, QRCodeType.WHATSAPP) {
            it.type(R.id.etCode, "1"); it.type(R.id.etPhoneNumber, "5551234")
        })
        assertEquals("viber://add?number=+15551234", create(CreateQRCodeViberWhatsAppActivity::class.java, QRCodeType.VIBER) {
            it.type(R.id.etCode, "1"); it.type(R.id.etPhoneNumber, "5551234")
        })
        val vcard = create(CreateQRCodeVcardActivity::class.java, QRCodeType.VCARD) {
            it.field(R.id.etFirstName, "Ann"); it.field(R.id.etLastName, "Lee"); it.field(R.id.etPhone, "555"); it.field(R.id.etEmail, "a@b.c")
        }
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD") && vcard.contains("FN:Ann Lee"))
        val event = create(CreateQRCodeCalendarActivity::class.java, QRCodeType.CALENDAR) {
            it.field(R.id.etTitle, "Party"); it.field(R.id.etStart, "August 6,2005,2:05 PM"); it.field(R.id.etEnd, "August 6,2005,4:00 PM")
        }
        // The typed start, August 6,2005,2:05 PM, comes out as DTSTART:20050806T140500, with the
        // afternoon hour in 24-hour form.
        assertTrue(event, event.contains("SUMMARY:Party") && event.contains("DTSTART:20050806T140500"))

        // One entry per create call above, with WIFI twice for the two Wi-Fi codes, in the order
        // they were made.
        val types = listOf("TEXT", "URL", "MESSAGE", "GEO", "EMAIL", "WIFI", "WIFI", "SPOTIFY", "FACEBOOK", "WHATSAPP", "VIBER", "VCARD", "CALENDAR")
        waitFor { texts("SELECT type FROM createTable").size == types.size }
        // Each row's timestamp is later than the one before, so ordering by timestamp descending
        // gives creation order reversed.
        assertEquals(types.reversed(), texts("SELECT type FROM createTable ORDER BY timestamp DESC"))
        val fragment = myCodes()
        rows(fragment.list, types.size)
        // The newest code, the calendar event, heads the My Codes list.
        assertTrue(fragment.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.historyTitle).text.contains("Party"))
    }

    @Test
    fun editFromMyCodesOpensTheFilledScreenAndCreateUpdatesTheRow() {
        // Seeds one TEXT row; the More menu's Update item opens the text screen with the row's
        // content filled in.
        runBlocking(Dispatchers.IO) { db.getCreateDao().insert(CreateEntity(text = "hello", timestamp = 1, type = QRCodeType.TEXT)) }
        val fragment = myCodes()
        rows(fragment.list, 1)[0].findViewById<View>(R.id.ivMore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdate).performClick()
        val edit = Robolectric.buildActivity(CreateQRCodeTxtActivity::class.java, shadowOf(fragment.requireActivity()).nextStartedActivity).setup().get()
        assertEquals("hello", edit.findViewById<EditText>(R.id.etContent).text.toString())
        edit.type(R.id.etContent, "hello again")
        // In edit mode the result carries scan_content, and the same row is rewritten rather than
        // a second one added.
        assertEquals("hello again", tapCreate(edit).getStringExtra("scan_content"))
        waitFor { texts("SELECT text FROM createTable") == listOf("hello again") }
    }

    @Test
    fun editOpensEachScreenFilledAndCreateRewritesTheSameCode() {
        // A full VCALENDAR text that must come back unchanged after a pass through the calendar
        // screen.
        val event = "BEGIN:VCALENDAR\nVERSION:2.0\nBEGIN:VEVENT\nSUMMARY:Party\nLOCATION:\nDESCRIPTION:\n" +
            "DTSTART:20050806T140500\nDTEND:20050806T160000\nEND:VEVENT\nEND:VCALENDAR"
        // screens that keep Create off until a field changes get one field retyped
        val codes = listOf<Triple<QRCodeType, String, (Activity) -> Unit>>(
            Triple(QRCodeType.SPOTIFY, "spotify:search:Muse;Uprising", {}),
            Triple(QRCodeType.FACEBOOK, "https://www.facebook.com/me", {}),
            Triple(QRCodeType.CALENDAR, event, {}),
            Triple(QRCodeType.GEO, "geo:52.5,13.4", { it.type(R.id.etLatitude, "52.5") }),
            Triple(QRCodeType.WIFI, "WIFI:S:Home;P:secret;T:WEP;H:false", { it.type(R.id.etPassword, "secret") }))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        for ((type, text, touch) in codes) {
            // Inserting first gives each code a real row id, which the router passes to the screen
            // and the screen hands back as insert_id.
            val id = runBlocking(Dispatchers.IO) { db.getCreateDao().insert(CreateEntity(text = text, timestamp = 1, type = type)) }
            QRCodeRouter().openCreateScreen(host, CreateEntity(id = id.toInt(), text = text, timestamp = 1, type = type))
            val intent = shadowOf(host).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            touch(screen)
            val result = tapCreate(screen)
            assertEquals(type.name, text, result.getStringExtra("scan_content"))
            // Compared with the Long that insert returned, so the extra must be a Long of the same
            // value.
            assertEquals(id, result.getSerializableExtra("insert_id"))
        }
        // Every row was seeded at timestamp 1, so none left at 1 means each screen rewrote its
        // row; ordering by id then shows no row was added or reordered.
        waitFor { texts("SELECT timestamp FROM createTable").none { it == "1" } }
        assertEquals(codes.map { it.second }, texts("SELECT text FROM createTable ORDER BY id"))
    }

    @Test
    fun editModeExportsAndDeletesTheSelectedRows() {
        runBlocking(Dispatchers.IO) {
            listOf("one", "two", "three").forEachIndexed { i, text ->
                db.getCreateDao().insert(CreateEntity(text = text, timestamp = i.toLong(), type = QRCodeType.TEXT))
            }
        }
        val fragment = myCodes()
        rows(fragment.list, 3)
        // Edit puts the list into selection mode, where tapping a row selects it.
        fragment.requireView().findViewById<View>(R.id.tvEdit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Rows are newest first, so position 0 holds three (timestamp 2) and position 2 holds one
        // (timestamp 0).
        rows(fragment.list, 3).let { it[0].performClick(); it[2].performClick() } // "three" and "one"
        val sheet = fragment.selectDialog!!.dialog!!
        sheet.findViewById<View>(R.id.llExport).performClick()
        // Export starts a chooser wrapping the share intent; its stream URI's last segment names
        // the CSV file in the external cache directory.
        val share = shadowOf(fragment.requireActivity()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val csv = File(app.externalCacheDir, uri.lastPathSegment!!).readText()
        // The file may begin with a UTF-8 byte order mark before the TYPE,DATE,CONTENT header;
        // only the two selected rows appear, each content followed by a tab.
        assertTrue(csv, csv.removePrefix("\uFEFF").startsWith("TYPE,DATE,CONTENT") && csv.contains("TEXT,") && csv.contains(",three\t") && csv.contains(",one\t") && !csv.contains("two"))

        sheet.findViewById<View>(R.id.llDelete).performClick()
        // Delete asks for confirmation in a second dialog; afterwards only two is left in the list
        // and the table.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete).performClick()
        rows(fragment.list, 1)
        waitFor { texts("SELECT text FROM createTable") == listOf("two") }
    }

    @Test
    fun shareSendsTheCodeInItsSavedStyle() {
        // The saved style pairs this red front colour with a white background and the logo_2 logo.
        val red = 0xFFF05757.toInt()
        runBlocking(Dispatchers.IO) {
            val id = db.getCreateDao().insert(CreateEntity(text = "hello", timestamp = 1, type = QRCodeType.TEXT))
            db.getCustomQRCodeDao().insert(CustomQRCodeEntity(id, red, 0xFFFFFFFF.toInt(), "logo_2", null))
        }
        val fragment = myCodes()
        // Waits until the fragment has loaded its three logo entries before sharing.
        waitFor { fragment.logoItems.size == 3 }
        rows(fragment.list, 1)[0].findViewById<View>(R.id.clShare).performClick()
        var chooser: Intent? = null
        waitFor { chooser = shadowOf(fragment.requireActivity()).nextStartedActivity; chooser != null }
        val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val bytes = File(app.externalCacheDir, uri.lastPathSegment!!).readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals("hello", decode(image))
        // More than 100 strongly red pixels show the saved front colour was applied, while the
        // code still decodes.
        assertTrue(pixels(image).count { Color.red(it) > 200 && Color.green(it) < 130 && Color.blue(it) < 130 } > 100)
    }

    @Test
    fun aChosenColourAndLogoRestyleTheCodeAndSaveKeepsThem() {
        // as a created code's result screen starts it: the code's row id comes along
        val intent = Intent(app, CustomQrcodeActivity::class.java).putExtra("qrcode_content", "hello").putExtra("insert_id", 7L)
        val activity = Robolectric.buildActivity(CustomQrcodeActivity::class.java, intent).setup().get()
        val image = activity.findViewById<ImageView>(R.id.ivQrCode)
        // Waits for the image view to hold a bitmap other than previous, so each step checks the
        // re-render its own tap caused.
        fun rendered(previous: Bitmap?): Bitmap {
            waitFor { (image.drawable as? BitmapDrawable)?.bitmap.let { it != null && it !== previous } }
            return (image.drawable as BitmapDrawable).bitmap
        }
        val plain = rendered(null)
        assertEquals("hello", decode(plain))

        val red = 0xFFF05757.toInt() // front_list[2]
        activity.findViewById<RecyclerView>(R.id.frontRecyclerView).let { rows(it, it.adapter!!.itemCount)[2].performClick() }
        val coloured = rendered(plain)
        assertEquals("hello", decode(coloured))
        // An exact ARGB match: the red must appear in the coloured render and nowhere in the plain
        // one.
        assertTrue(red in pixels(coloured) && red !in pixels(plain))

        // the first default logo (logos_list[2]; 0 is "none", 1 "pick one")
        activity.findViewById<RecyclerView>(R.id.logoRecyclerView).let { rows(it, 3)[2].performClick() }
        val withLogo = rendered(coloured)
        assertEquals("hello", decode(withLogo))
        // The logo changes some pixels but leaves the code decodable.
        assertFalse(pixels(withLogo).contentEquals(pixels(coloured)))

        activity.findViewById<View>(R.id.tvCreate).performClick()
        // Create saves the style and closes the screen; the style row is keyed by 7, the insert_id
        // passed in.
        assertTrue(activity.isFinishing)
        // Each call queries the style DAO again off the main thread, so the wait sees the row as
        // soon as the save lands.
        val saved = { runBlocking(Dispatchers.IO) { db.getCustomQRCodeDao().findById(7) } }
        waitFor { saved() != null }
        assertEquals(red, saved()!!.frontColor)
        assertEquals("logo_2", saved()!!.logoImage)
    }

    @Test
    fun proTilesOpenThePaywallForNonVip() {
        val activity = Robolectric.buildActivity(CreateQrCodeTypeActivity::class.java,
            CreateQrCodeTypeActivity.getInstance(app)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes unspecified specs, so the list sizes itself to its content before
        // layout binds the tiles clicked below.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.clRootView).performClick()
        assertEquals(CreateQRCodeTxtActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Tile 9 is a PRO kind: for a non-VIP user it opens PROActivity, while tile 0 opens the
        // text screen.
        list.findViewHolderForAdapterPosition(9)!!.itemView.findViewById<View>(R.id.clRootView).performClick()
        assertEquals(qrcode.reader.ui.main.PROActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
