/*
 * Routes stored codes of each parsed type to their result screens in both styles and checks what
 * each screen shows and what its buttons do. check is the core. It opens the well-formed code in
 * style A and then in style B through screen, and gathers every text in the window. controlsShow
 * walks the view tree, outcome reports what each listed key produced, and the test compares that
 * report with the expected parts. It then opens the malformed code and requires the screen to stay
 * open. Further tests cover field parsing edge cases, saving, a link preview served by a local
 * HttpServer, the show-code screen saving an image, the web view's script bridge and when ads
 * appear.
 */
package qrcode.reader.ui.scanResult

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.result.actions.ResultHandlerFactory
import com.sun.net.httpserver.HttpServer
import com.google.android.gms.ads.AdStandIn
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import eventlog.sdk.core.EventLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.WalkieApplication
import qrcode.reader.otp.AuthenticatorModule
import qrcode.reader.otp.DaggerInjector
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.route.QRCodeRouter
import qrcode.reader.ui.scanResultA.*
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.viewmodels.AdViewModel
import qrcode.reader.viewmodels.InterstitialAdViewModel
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.create.CustomTitleTextView
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.reflect.KClass

/**
 * A stored code opens its result screen in style A (default) and, with
 * `result_view_style` "B", in style B; each screen shows the parsed fields and each button gives
 * the clipboard text or the intent its type calls for. Expected outcomes are "|"-separated parts of
 * "action data component extras" or "clip=<text>".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ResultScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every route starts from this activity, and outcome reads all started intents through its
     * shadow, including intents started by the result screens.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Cleared before each tap in outcome, so a clip left by an earlier tap is never taken for this
     * one.
     */
    private val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /** A, B: the screens; good: a well-formed code, opened as a history tap opens it; bad: a malformed one. */
    private class Case(
        val good: String, val b: KClass<out Activity>, val a: KClass<out Activity>, val fields: List<String>,
        val bButtons: Map<String, String>, val aButtons: Map<String, String>,
        val bad: String, val openBad: (Context, Result) -> Unit
    )

    @Before
    fun firstOpenConfig() {
        // What the app copies from remote config on its first open (RemoteConfigFetchListener).
        LocalConfig.saveString("result_inter_ad_config", "{\"protectionTimes\":1,\"protectionEffect\":\"adFree\"}")
        /**
         * Granted up front so code paths gated on these permissions run.
         */
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * A bare QR result with only text and format, used to open screens directly with malformed
     * input.
     */
    private fun qr(text: String) = Result(text, null, null, BarcodeFormat.QR_CODE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts [open] under [style] and builds the screen it asked for, which must be [expected]. */
    private fun screen(style: String, expected: KClass<out Activity>, open: (Context) -> Unit): Activity {
        // Saved before open runs, because the route and the start methods both pick the screen
        // class by this style.
        LocalConfig.saveString("result_view_style", style)
        open(host)
        val intent = shadowOf(host).nextStartedActivity
        // Fails fast when the style routed to the wrong screen, before anything is built.
        assertEquals(expected.java.name, intent.component?.className)
        // The idle lets main-thread work posted during setup run before the screen is inspected.
        return Robolectric.buildActivity(expected.java, intent).setup().get().also { idle() }
    }

    /**
     * Depth-first, so the order follows the view tree; visibility is ignored, so hidden texts are
     * collected too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** What a tap on [key] did: a grid button (ButtonType name), a view id name, or "more/<menu item id>". */
    private fun outcome(activity: Activity, key: String): String {
        // An empty clip, so a result of "clip=" with nothing after it means the tap copied
        // nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
        // Drains intents left by earlier taps, so the one read after this tap is its own.
        while (shadowOf(host).nextStartedActivity != null) Unit
        // Turns an id name into its resource id at run time, so keys can stay plain strings.
        val id = { name: String -> activity.resources.getIdentifier(name, "id", activity.packageName) }
        when {
            // A "more/" key opens the overflow dialog first, then clicks the named item in the
            // latest dialog.
            key.startsWith("more/") -> {
                activity.findViewById<View>(R.id.ivMore).performClick()
                ShadowDialog.getLatestDialog().findViewById<View>(id(key.removePrefix("more/"))).performClick()
            }
            // A key of only capitals and underscores names a ButtonType in the style-B button
            // grid.
            key.all { it.isUpperCase() || it == '_' } -> {
                val rv = activity.findViewById<RecyclerView>(R.id.recyclerViewButton)
                val adapter = rv.adapter as ResultButtonAdapter
                // Matches on the enum name of each item's name; a missing button is reported as
                // text instead of failing here.
                val index = adapter.data.indexOfFirst { it.name?.name == key }
                if (index < 0) return "no button"
                adapter.getOnItemClickListener()!!.onItemClick(adapter, rv, index)
            }
            else -> tap(activity.findViewById(id(key)) ?: return "no view")
        }
        // Lets work posted by the tap run, such as starting an activity or copying.
        idle()
        // No started intent means the tap copied text, so the clip is reported instead.
        val i = shadowOf(host).nextStartedActivity ?: return "clip=" + clipboard.primaryClip?.getItemAt(0)?.text
        // Sorting the keys and joining arrays with commas makes extras read the same whatever
        // order the bundle holds them in.
        val extras = i.extras?.keySet()?.sorted()?.joinToString(" ") { k ->
            "$k=" + i.extras!!.get(k).let { if (it is Array<*>) it.joinToString(",") else "$it" }
        }
        // For example, an ACTION_DIAL intent with data tel:12345, no component and no extras gives
        // "android.intent.action.DIAL tel:12345 null null". The expected part "DIAL tel:12345" is
        // then a substring of it.
        return "${i.action} ${i.dataString} ${i.component?.className} $extras"
    }

    /**
     * Every control a user taps shows on the phone screen of the class's qualifiers: it has a size and something
     * to see, a finger put down on its middle (once scrolled to) presses it, every row has its title and every
     * item of a list is laid out. Returns what fails, by view id.
     */
    private fun controlsShow(activity: Activity): List<String> {
        val wrong = mutableListOf<String>()
        // A view without an id is named by its class.
        fun name(v: View) = if (v.id > 0) activity.resources.getResourceEntryName(v.id) else v.javaClass.simpleName
        // A control shows something only if it is visible and it, or some visible descendant,
        // holds an image or non-blank text.
        fun shows(v: View): Boolean = v.visibility == View.VISIBLE && when (v) {
            is ImageView -> v.drawable != null
            is TextView -> v.text.isNotBlank()
            is ViewGroup -> v.children.any { shows(it) }
            else -> false
        }
        fun pressedBy(v: View): Boolean {
            // Scrolls the control into view at once (the true flag) before its window position is
            // read.
            v.requestRectangleOnScreen(Rect(0, 0, v.width, v.height), true)
            idle()
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            // Down at the control's centre in window coordinates. The decor view hit-tests it, so
            // a view covering the control, or a position outside the window, takes the touch
            // instead.
            val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + v.width / 2f, at[1] + v.height / 2f, 0)
            activity.window.decorView.dispatchTouchEvent(down)
            // Advancing 200 ms lets a pressed state that is deferred inside scrolling containers
            // get set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // The press may land on a child when the touched point falls inside one.
            val pressed = v.isPressed || (v as? ViewGroup)?.descendants?.any { it.isPressed } == true
            // A cancel ends the gesture without a click, so the walk starts nothing.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down).apply { action = MotionEvent.ACTION_CANCEL })
            return pressed
        }
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped.
            if (v.visibility != View.VISIBLE) return
            // Only views with click listeners are checked: size first, then content, then reach.
            // At most one failure is recorded per view.
            if (v.hasOnClickListeners()) when {
                v.width == 0 || v.height == 0 -> wrong += "${name(v)} has no size"
                !shows(v) -> wrong += "${name(v)} shows nothing"
                !pressedBy(v) -> wrong += "${name(v)} is not reached by a tap"
            }
            // The app's title row views must carry a non-empty tvTitle child.
            if ((v is CustomTitleTextView || v is CustomLeftTitleTextView) && v.findViewById<TextView>(R.id.tvTitle).text.isEmpty())
                wrong += "${name(v)} has no title"
            // Under the class's phone-size qualifiers, a list that lays out fewer children than
            // its adapter has items fails.
            if (v is RecyclerView && v.childCount < v.adapter!!.itemCount) wrong += "${name(v)} lays out ${v.childCount} of ${v.adapter!!.itemCount}"
            (v as? ViewGroup)?.children?.forEach(::walk)
        }
        walk(activity.window.decorView)
        return wrong
    }

    /** The app's own row and button views take their taps through mClickListener. */
    private fun tap(v: View) = when (v) {
        is CustomTitleTextView -> v.mClickListener?.invoke()
        is CustomLeftTitleTextView -> v.mClickListener?.invoke()
        is CustomResultButton -> v.mClickListener?.invoke()
        else -> v.performClick()
    }

    private fun check(c: Case): List<Activity> {
        // One routing lambda serves both styles, because screen saves the style before calling it.
        val route = routed(c.good)
        val wrong = mutableListOf<String>()
        // A runs before B. Each pass returns its screen so callers can check more, such as the
        // link preview.
        val screens = listOf(Triple("A", c.a, c.aButtons), Triple("B", c.b, c.bButtons)).map { (style, cls, buttons) ->
            val shown = screen(style, cls, route)
            val all = texts(shown.window.decorView)
            wrong += controlsShow(shown).map { "$style $it" }
            // A field passes if it is a substring of any text in the window.
            c.fields.filter { f -> all.none { it.contains(f) } }.forEach { f -> wrong += "$style field $f not in $all" }
            for ((key, expected) in buttons) {
                val got = outcome(shown, key)
                // Every "|"-separated part of the expected string must occur in the outcome.
                if (!expected.split("|").all { got.contains(it) }) wrong += "$style $key: $got"
            }
            // screen asserts the class for the current style even though openBad calls one fixed
            // start method. isFinishing staying false means the malformed code did not close the
            // screen.
            assertFalse(screen(style, cls) { c.openBad(it, qr(c.bad)) }.isFinishing)
            shown
        }
        // Failures from both styles are joined into one message, so a single run reports them all.
        assertTrue(wrong.joinToString("\n"), wrong.isEmpty())
        return screens
    }

    /**
     * Substrings of the started class name. The B one keeps its package segment, so it does not
     * match the qrcode.reader.ui.scanResultA name of AShowCodeActivity.
     */
    private val showB = "scanResult.ShowCodeActivity"
    private val showA = "AShowCodeActivity"

    /**
     * In style A the send button is tvSend, the address row is clEmail and show-code sits in the
     * overflow menu.
     */
    @Test
    fun email() { check(Case("mailto:ann@example.com?subject=Hi&body=Yo",
        ScanQRCodeEmailResultActivity::class, AScanQRCodeEmailResultActivity::class, listOf("ann@example.com", "Hi", "Yo"),
        mapOf("SENDEMAIL" to "SENDTO|EMAIL=ann@example.com|SUBJECT=Hi|TEXT=Yo", "SHOWCODE" to showB),
        mapOf("tvSend" to "SENDTO|EMAIL=ann@example.com|SUBJECT=Hi|TEXT=Yo", "clEmail" to "SENDTO|EMAIL=ann@example.com", "more/tvShowCode" to showA),
        "MATMSG:", { c, r -> ScanQRCodeEmailResultActivity.start(c, r) })) }

    /**
     * B's CALL and A's tvAdd both dial the number, while the message row copies the body.
     */
    @Test
    fun sms() { check(Case("SMSTO:12345:hello",
        ScanQRCodeMsgResultActivity::class, AScanQRCodeMsgResultActivity::class, listOf("12345", "hello"),
        mapOf("SENDMESSAGE" to "SENDTO smsto:12345|sms_body=hello", "COPY" to "clip=hello", "CALL" to "DIAL tel:12345", "SHOWCODE" to showB),
        mapOf("tvSend" to "SENDTO smsto:12345|sms_body=hello", "tvAdd" to "DIAL tel:12345", "clMessage" to "clip=hello"),
        "SMSTO:", { c, r -> ScanQRCodeMsgResultActivity.start(c, r) })) }

    /**
     * clCustomQrcode is checked in both styles and must start PROActivity.
     */
    @Test
    fun geo() { check(Case("geo:48.85,2.35",
        ScanQRCodeGeoResultActivity::class, AScanQRCodeGeoResultActivity::class, listOf("48.85", "2.35"),
        mapOf("SHOW_ON_MAP" to "VIEW geo:48.85,2.35 ", "SHOWCODE" to showB, "clCustomQrcode" to "PROActivity"),
        mapOf("tvSend" to "VIEW geo:48.85,2.35 ", "clCustomQrcode" to "PROActivity"),
        "geo:", { c, r -> ScanQRCodeGeoResultActivity.start(c, r) })) }

    /**
     * beginTime is the DTSTART instant in epoch milliseconds.
     */
    @Test
    fun calendar() { check(Case("BEGIN:VEVENT\r\nSUMMARY:Meet\r\nLOCATION:Room 1\r\nDTSTART:20240105T100000Z\r\nDTEND:20240105T110000Z\r\nEND:VEVENT",
        ScanQRCodeCalendarResultActivity::class, AScanQRCodeCalendarResultActivity::class, listOf("Meet", "Room 1"),
        mapOf("OPEN_CALENDAR" to "INSERT|title=Meet|eventLocation=Room 1|beginTime=1704448800000", "SHOWCODE" to showB),
        mapOf("tvSend" to "INSERT|title=Meet|eventLocation=Room 1|beginTime=1704448800000"),
        "BEGIN:VEVENT\r\nEND:VEVENT", { c, r -> ScanQRCodeCalendarResultActivity.start(c, r) })) }

    /**
     * Only the text before ';' reaches the VIEW URI.
     */
    @Test
    fun spotify() { check(Case("spotify:search:Adele;Hello",
        ScanQRCodeSpotifyResultActivity::class, AScanQRCodeSpotifyResultActivity::class, listOf("Adele", "Hello"),
        mapOf("OPEN_SPOTIFY" to "VIEW spotify:search:Adele", "SHOWCODE" to showB),
        mapOf("tvSend" to "VIEW spotify:search:Adele"),
        "spotify:search:", { c, r -> ScanQRCodeSpotifyResultActivity.start(c, r) })) }

    /**
     * SENDEMAIL is matched only by the address appearing somewhere in its outcome.
     */
    @Test
    fun vcard() { check(Case("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann\r\nTEL:555\r\nEMAIL:ann@example.com\r\nEND:VCARD",
        ScanQRCodeVcardResultActivity::class, AScanQRCodeVcardResultActivity::class, listOf("Lee", "Ann", "555", "ann@example.com"),
        mapOf("ADDCONTATS" to "INSERT|phone=555|email=ann@example.com", "CALL" to "DIAL tel:555", "SENDEMAIL" to "ann@example.com", "SHOWCODE" to showB),
        mapOf("tvSend" to "INSERT|phone=555|email=ann@example.com", "clPhone" to "DIAL tel:555", "clEmail" to "ann@example.com"),
        "BEGIN:VCARD\r\nEND:VCARD", { c, r -> ScanQRCodeVcardResultActivity.start(c, r) })) }

    @Test
    fun whatsapp() { check(Case("whatsapp://send?phone=123",
        ScanQRCodeViberWhatsAppResultActivity::class, AScanQRCodeViberWhatsAppResultActivity::class, listOf("123"),
        mapOf("OPEN_WHATSAPP" to "VIEW whatsapp://send?phone=123", "COPY" to "clip=123", "SHOWCODE" to showB),
        mapOf("tvSend" to "VIEW whatsapp://send?phone=123", "more/tvCopy" to "clip=123"),
        "whatsapp:", { c, r -> ScanQRCodeViberWhatsAppResultActivity.start(c, r) })) }

    /**
     * Every Wi-Fi action, connect included, copies the password and starts no intent.
     */
    @Test
    fun wifi() { check(Case("WIFI:S:Home;T:WPA;P:secret;;",
        ScanQRCodeWifiResultActivity::class, AScanQRCodeWifiResultActivity::class, listOf("Home", "secret"),
        mapOf("CONNECT" to "clip=secret", "COPY" to "clip=secret", "SHOWCODE" to showB),
        mapOf("tvSend" to "clip=secret", "tvAdd" to "clip=secret", "clWifiPwd" to "clip=secret", "more/tvShowCode" to showA),
        "WIFI:", { c, r -> ScanQRCodeWifiResultActivity.start(c, r) })) }

    /**
     * Routes as a history tap does: QR format, null in both type-related slots and "history" as
     * the source.
     */
    private fun routed(text: String): (Context) -> Unit =
        { QRCodeRouter().routeScanResult(it as Activity, text, BarcodeFormat.QR_CODE, null, null, "history") }

    /**
     * Keeps what follows the last ": " in the row's tvContent, so a label prefix does not matter.
     */
    private fun row(a: Activity, id: Int) = a.findViewById<View>(id).findViewById<TextView>(R.id.tvContent).text.toString().substringAfterLast(": ")

    @Test
    fun vcardWithPartialBirthdayShowsGivenNameFirst() {
        // A version 4.0 card with a birthday that has no year. N lists the family name first, but
        // the first-name row must show the given name.
        val card = routed("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Lee;Ann\r\nBDAY:--0305\r\nEND:VCARD")
        for ((style, cls) in listOf("A" to AScanQRCodeVcardResultActivity::class, "B" to ScanQRCodeVcardResultActivity::class)) {
            val shown = screen(style, cls, card)
            assertEquals(style, listOf("Ann", "Lee"), listOf(row(shown, R.id.clFirstName), row(shown, R.id.clLastName)))
        }
    }

    @Test
    fun upperCaseMailtoShowsAddressAndSubject() {
        for ((style, cls) in listOf("A" to AScanQRCodeEmailResultActivity::class, "B" to ScanQRCodeEmailResultActivity::class)) {
            val all = texts(screen(style, cls, routed("MAILTO:ann@example.com?subject=Hi")).window.decorView)
            assertTrue("$style $all", all.any { it.contains("ann@example.com") } && all.any { it.endsWith("Hi") })
        }
    }

    @Test
    fun openWifiShowsNoNull() {
        // With T:nopass and no P field, the missing password must not be printed as "null".
        val all = texts(screen("B", ScanQRCodeWifiResultActivity::class, routed("WIFI:S:Cafe;T:nopass;;")).window.decorView)
        assertTrue(all.toString(), all.any { it.endsWith("Cafe") } && all.none { it.contains("null") })
    }

    @Test
    fun saveOnResultScreenToastsOnce() {
        val shown = screen("B", ScanQRCodeGeoResultActivity::class, routed("geo:48.85,2.35"))
        // A single tap must give the saved message and exactly one toast.
        tap(shown.findViewById(R.id.clSave))
        idle()
        assertEquals(app.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** The preview card is read from the page itself, served here by a local server. */
    @Test
    fun socialUrlWithPreview() {
        val page = "<html><head><title>Ann</title><meta name=\"description\" content=\"Ann's wall\"></head></html>".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, page.size.toLong()); it.responseBody.use { b -> b.write(page) } }
        server.start()
        // The path holds facebook.com, so the screen offers OPEN_FACEBOOK while the page is still
        // served locally.
        val url = "http://127.0.0.1:${server.address.port}/facebook.com/ann"
        val screens = check(Case(url, ScanQRCodeProUrlResultActivity::class, AScanQRCodeProUrlResultActivity::class, listOf(url),
            mapOf("OPEN_FACEBOOK" to "VIEW|facebook.com/ann", "COPY" to "clip=$url", "SHOWCODE" to showB),
            mapOf("tvSend" to "VIEW|facebook.com/ann", "tvUrl" to "clip=$url"),
            "https://", { c, r -> ScanQRCodeProUrlResultActivity.start(c, r) }))
        for (s in screens) {
            val title = s.findViewById<TextView>(R.id.tvPreviewTitle)
            // Waits up to about 2 s for the preview fetch; once the title is set, the remaining
            // rounds do nothing.
            repeat(100) { if (title.text.isEmpty()) { idle(); Thread.sleep(20) } }
            assertEquals("Ann", title.text.toString())
            assertEquals(View.VISIBLE, s.findViewById<View>(R.id.clUrlPreview).visibility)
        }
        server.stop(0)
    }

    /** Text, phone and URL share the one text screen (there is no A copy of it). */
    @Test
    fun textPhoneAndUrl() {
        // Must run before the text screen's result handler is built.
        DaggerInjector.init(AuthenticatorModule(app)) // as WalkieApplication does on its start thread
        val txt = ScanQRCodeTxtResultActivity::class
        // The text screen's start also takes a result handler made from the same result.
        val bad: (Context, Result) -> Unit = { c, r -> ScanQRCodeTxtResultActivity.start(c, r, ResultHandlerFactory.create(c as Activity, r)) }
        // One screen class for both styles, so the A and B passes differ only in the buttons
        // checked.
        check(Case("hello world", txt, txt, listOf("hello world"),
            mapOf("COPY" to "clip=hello world", "SEARCH_IN_BROWSER" to "VIEW|search?q=hello%20world", "SHOWCODE" to showB),
            mapOf("COPY" to "clip=hello world", "SHOWCODE" to showA), "otpauth://totp/x", bad))
        // Empty maps skip button checks for style A.
        check(Case("tel:+123", txt, txt, listOf("+123"),
            mapOf("CALL" to "DIAL tel:+123", "ADDCONTATS" to "INSERT_OR_EDIT|phone=+123", "COPY" to "clip=+123"), mapOf(), "tel:", bad))
        check(Case("http://127.0.0.1:9/a", txt, txt, listOf("127.0.0.1:9/a"),
            mapOf("OPEN_IN_BROWSER" to "VIEW http://127.0.0.1:9/a", "COPY" to "clip=http://127.0.0.1:9/a"), mapOf(), "http://", bad))
    }

    @Test
    fun showCodeDrawsAndSaves() {
        for ((style, cls) in listOf("A" to AShowCodeActivity::class, "B" to ShowCodeActivity::class)) {
            // Both styles open from the B class's start method with the style already saved, as in
            // check.
            val shown = screen(style, cls) { ShowCodeActivity.start(it, "12345", BarcodeFormat.QR_CODE, "history", "TEXT", true) }
            assertTrue(shown.findViewById<ImageView>(R.id.ivQrCode).drawable != null)
            assertEquals(listOf<String>(), controlsShow(shown))
            assertTrue(texts(shown.window.decorView).contains("12345"))
            val png = ByteArrayOutputStream()
            // Registers a stream for the URI the next insert is expected to get, one past the
            // inserts so far, so the saved image's bytes land in png.
            shadowOf(app.contentResolver).registerOutputStreamSupplier(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath("${shadowOf(app.contentResolver).insertStatements.size + 1}").build()) { png }
            tap(shown.findViewById(R.id.clSave))
            idle()
            // The save must insert into external images and write a non-empty stream.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.contentResolver).insertStatements.last().uri)
            assertTrue(png.size() > 0)
            assertEquals(app.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun webViewShowsTitleAndBridgeClosesIt() {
        WebViewActivity.start(host, "https://example.com/privacy", "Privacy")
        val w = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertEquals("Privacy", w.findViewById<TextView>(R.id.webViewTitle).text.toString())
        // Takes the object the page registered under this script name.
        val bridge = shadowOf(w.findViewById<android.webkit.WebView>(R.id.webView)).getJavascriptInterface("amongchatFn")
        (bridge as app.ui.webview.JsBridge).closeWebview("{}")
        assertTrue(w.isFinishing)
    }

    @Test
    fun adsForNonVipOnly() {
        // Ad requests are set to fill.
        AdStandIn.setFill(true)
        // Replaces the config saved in @Before for this test.
        LocalConfig.saveString("result_inter_ad_config", "{\"protectionTimes\":0,\"protectionEffect\":\"adFree\"}")
        val wa = app as WalkieApplication
        // Models come from the application's own store and factory, not from an activity.
        val models = ViewModelProvider(wa, wa.getFactory())
        models[AdViewModel::class.java].loadAd(host, models[InterstitialAdViewModel::class.java])
        // About 200 ms of idling and sleeping for the ad load to run.
        repeat(10) { idle(); Thread.sleep(20) }
        val geo = { ctx: Context -> ScanQRCodeGeoResultActivity.start(ctx, qr("geo:1,2")) }
        // the first result page requests the first native ad itself (AdViewModel.fetchEvent)
        val free = screen("A", AScanQRCodeGeoResultActivity::class, geo).also { repeat(10) { idle(); Thread.sleep(20) } }
        assertEquals(View.VISIBLE, free.findViewById<View>(R.id.ad_container).visibility)
        assertTrue(texts(free.window.decorView).contains(AdStandIn.TEST_HEADLINE))
        assertTrue(EventLogger.getInstance().trackedEvents.any { it.name == "ads_imp" })
        // VIP is set only after the first screen, so only the second must hide the ad container.
        LocalConfig.isVip = true
        val vip = screen("A", AScanQRCodeGeoResultActivity::class, geo)
        assertTrue(vip.findViewById<View>(R.id.ad_container).visibility != View.VISIBLE)
    }
}
