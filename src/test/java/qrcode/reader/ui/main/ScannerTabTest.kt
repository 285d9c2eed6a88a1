/*
 * Exercises ScannerFragment, the Scanner tab's camera scanner, through CameraTestSupport, which
 * runs a preview on the mCameraPreview view and feeds it generated QR and EAN-13 frames. The tests
 * cover live frames, gallery pictures and a typed barcode, plus the torch, zoom, batch collection
 * and the camera permission dialog. Results are judged by which activity intent starts, recorded
 * in the shared started list, and by whether the decoded text reaches the history DAO. Setup
 * grants the camera and resets CameraTestSupport's camera; teardown releases it, clears recorded
 * purchases and resets the database.
 */
package qrcode.reader.ui.main

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.camera.CameraController
import app.camera.CameraTestSupport
import app.camera.CameraTestSupport.decode
import app.camera.CameraTestSupport.ean13
import app.camera.CameraTestSupport.png
import app.camera.CameraTestSupport.qr
import app.camera.CameraTestSupport.show
import app.camera.CameraTestSupport.showUntil
import qrcode.reader.waitFor
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.google.zxing.common.BitMatrix
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.scanResult.ShowCodeActivity
import stubs.server.FoodFactsServer
import java.io.File
import java.io.InputStream
import java.nio.file.Paths
import java.util.concurrent.CountDownLatch

/** From the Scanner tab (ScannerFragment): live scan, blank frame, gallery, typed code, torch and zoom, batch mode, camera permission. */
@RunWith(RobolectricTestRunner::class)
class ScannerTabTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var main: MainActivity

    @Before
    fun camera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The camera is reset here and released in release(), so each test starts from a fresh
        // camera.
        CameraTestSupport.resetCamera()
        LocalConfig.isScanOpenUrl = false
        LocalConfig.isSaveHistory = true
    }

    @After
    fun release() {
        CameraTestSupport.releaseCamera()
        PlayStoreStandIn.clearPurchases()
        DatabaseState.reset()
    }

    /** Opens the Scanner tab and brings the camera to a running preview; returns its controller. */
    private fun startScanner(): CameraController {
        // setup() takes MainActivity through create, start and resume, so the preview view exists
        // before runPreview receives it.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return CameraTestSupport.runPreview(main.findViewById(R.id.mCameraPreview))
    }

    /**
     * Shared by the opened and isOpen helpers; intents kept here stay available to later lookups
     * such as started.last.
     */
    private val started = mutableListOf<Intent>()

    /** True once a screen [check] accepts has been started. */
    private fun opened(check: (Intent) -> Boolean) = CameraTestSupport.opened(main, started, check)

    /**
     * Matches on the class-name suffix, so callers pass only the simple screen name.
     */
    private fun opens(screen: String) = opened { it.component?.className?.endsWith(screen) == true }

    /**
     * Goes through startedAny instead of opened; it is the check showUntil repeats after each
     * frame.
     */
    private fun isOpen(screen: String) = CameraTestSupport.startedAny(main, started) { it.component?.className?.endsWith(screen) == true }

    /**
     * Polled because the history row is checked separately from the screen opening; true once a
     * row with exactly this text exists.
     */
    private fun inHistory(text: String) =
        waitFor { runBlocking { QRCodeDatabase.getInstance(app).getHistoryDao().findByText(text) } != null }

    /**
     * Shared by the one-line scan tests: a fresh scanner, frames of code until the screen starts,
     * then a history row for the text.
     */
    private fun scanOpens(code: BitMatrix, text: String, screen: String) {
        val c = startScanner()
        assertTrue(showUntil(c, code) { isOpen(screen) })
        assertTrue(inHistory(text))
    }

    @Test
    fun blankFrameOpensNothingAndAUrlFrameOpensTheUrlResult() {
        val c = startScanner()
        show(c, null)
        assertFalse(opened { it.component?.className?.startsWith("qrcode.reader.ui.scanResult") == true })
        // The same scanner that ignored the blank frame must still decode the next one.
        assertTrue(showUntil(c, qr("https://example.com/scan-test")) { isOpen("ScanQRCodeTxtResultActivity") })
        assertTrue(inHistory("https://example.com/scan-test"))
    }

    @Test
    fun wifiFrameOpensTheWifiResult() =
        scanOpens(qr("WIFI:S:home;T:WPA;P:secret;;"), "WIFI:S:home;T:WPA;P:secret;;", "ScanQRCodeWifiResultActivity")

    @Test
    fun ean13FrameOpensTheProductPage() = scanOpens(ean13("5901234123457"), "5901234123457", "OpenFoodFactsDetailActivity")

    /** Taps the photo button and hands back [uri], as the gallery does. */
    private fun pickFromGallery(uri: Uri) {
        main.findViewById<View>(R.id.clPhoto).performClick()
        // Other activities may have been started for a result first, so the queue is drained up to
        // the first ACTION_PICK.
        val pick = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Picks a picture of [code] from the gallery; true once [screen] opens. */
    private fun pickFromGallery(code: BitMatrix, screen: String): Boolean {
        // The PNG is named after the screen, so picks for different screens write different files.
        pickFromGallery(Uri.fromFile(png(code, File(app.cacheDir, "$screen.png"))))
        return opens(screen)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryImageOpensItsResult() {
        startScanner()
        assertTrue(pickFromGallery(qr("https://example.com/gallery"), "ScanQRCodeTxtResultActivity"))
        assertTrue(inHistory("https://example.com/gallery"))
    }

    @Test
    fun unreadableGalleryImageClosesTheLoadingDialogAndSaysNoCode() {
        startScanner()
        // The file is never created, so the pick yields no picture: the loading dialog must still
        // close and the no_qr_code toast must appear.
        pickFromGallery(Uri.fromFile(File(app.cacheDir, "missing.png")))
        assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        assertEquals(app.getString(R.string.no_qr_code), ShadowToast.getTextOfLatestToast())
    }

    /** The screen closes while a gallery picture is still being read: its loading dialog closes with it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun closingTheScreenWhileAGalleryImageLoadsClosesTheLoadingDialog() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = screen.get()
        val uri = Uri.parse("content://gallery.test/slow.png")
        // A picture that never finishes arriving: the decode thread stays in its first read.
        shadowOf(app.contentResolver).registerInputStream(uri, object : InputStream() {
            override fun read(): Int { CountDownLatch(1).await(); return -1 }
        })
        pickFromGallery(uri)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Destroying the screen must dismiss the dialog, since the blocked decode never returns to
        // do so.
        screen.pause().stop().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** In style B, a gallery code's Show code screen and a product code's page draw a code that reads back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    fun styleBDrawsCodesThatReadBack() {
        // Port 0 lets the server pick a free port; its base URL is then saved as
        // api_base_url_override, so product lookups are answered from products.json.
        val server = FoodFactsServer(0, Paths.get("stubs/server/products.json")).start()
        LocalConfig.saveString("api_base_url_override", server.baseUrl())
        LocalConfig.saveString("result_view_style", "B")
        // What the app copies from remote config on its first open (RemoteConfigFetchListener).
        LocalConfig.saveString("result_inter_ad_config", "{\"protectionTimes\":1,\"protectionEffect\":\"adFree\"}")
        startScanner()
        fun scan(code: BitMatrix, screen: String): Activity {
            assertTrue(pickFromGallery(code, screen))
            val intent = started.last { it.component?.className?.endsWith(screen) == true }
            // Builds the started screen from its own intent so it really runs; idling afterwards
            // lets it draw its code image.
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
        }
        // The code image must be a BitmapDrawable; decoding it back checks that the drawn code
        // carries the right text.
        fun read(activity: Activity, id: Int) = decode((activity.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap)
        val text = "Bars show B text 99"
        val result = scan(qr(text), "ScanQRCodeTxtResultActivity")
        val rv = result.findViewById<RecyclerView>(R.id.recyclerViewButton)
        // Exactly one button in the result's action list may be labelled show_code.
        rv.children.single { it.findViewById<TextView>(R.id.tvButton)?.text == app.getString(R.string.show_code) }.performClick()
        val shown = Robolectric.buildActivity(ShowCodeActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
        assertEquals(text, read(shown, R.id.ivQrCode))
        Thread.sleep(600) // the photo button ignores a tap that comes within 600 ms of the last
        // In style B the product page's top bar shows the EAN-13 as an image, which must decode
        // back to 5901234123457.
        assertEquals("5901234123457", read(scan(ean13("5901234123457"), "OpenFoodFactsDetailActivity"), R.id.ivTopBarCode))
        server.stop()
    }

    @Test
    fun flashlightButtonAndZoomBarDriveTheCamera() {
        // Only the camera handle is kept; startScanner has already brought the preview up.
        val camera = startScanner().camera
        main.findViewById<View>(R.id.clScanLight).performClick()
        assertTrue(waitFor { camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH })
        // Progress 500 on the seek bar must map to zoom 15 on the camera that CameraTestSupport
        // provides.
        main.findViewById<SeekBar>(R.id.seekBar).progress = 500
        assertEquals(15, camera.parameters.zoom)
    }

    @Test
    fun batchModeCollectsTwoCodesIntoTheBatchList() {
        // Starts from an empty batch, so the counts below are exactly 1 and 2.
        LocalConfig.saveBatchHistory(null)
        PlayStoreStandIn.recordPurchase("qr.a.iap.vip", BillingClient.SkuType.INAPP) // VIP stays behind the billing check
        LocalConfig.isVip = true
        LocalConfig.isShowBatchScan = true
        LocalConfig.isBatchScanOpen = true
        val c = startScanner()
        // In batch mode a code goes into LocalConfig's batch list, so progress is judged by the
        // batch size rather than by a result screen.
        assertTrue(showUntil(c, qr("first batch code")) { LocalConfig.historyListData?.historyEntities?.size == 1 })
        // The scanner takes the next code 1.5 s after the last.
        assertTrue(showUntil(c, qr("second batch code")) { LocalConfig.historyListData?.historyEntities?.size == 2 })
        main.findViewById<View>(R.id.llScanNum).performClick()
        assertTrue(opens("BatchScanListActivity"))
        val list = Robolectric.buildActivity(BatchScanListActivity::class.java, started.last()).setup().get()
        // Compared as sets, so the assertion fixes which codes are listed but not their order.
        assertEquals(setOf("second batch code", "first batch code"), list.adapter.data.map { it.text }.toSet())
        // Checks the RecyclerView's own adapter as well, not only the activity's adapter data.
        assertEquals(2, list.findViewById<RecyclerView>(R.id.recyclerview).adapter!!.itemCount)
    }

    @Test
    fun typedBarcodeOpensTheProductPage() {
        startScanner()
        // clInput opens a dialog for typing a barcode; tvSearch in that dialog submits it.
        main.findViewById<View>(R.id.clInput).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etBarcode).setText("5901234123457")
        dialog.findViewById<View>(R.id.tvSearch).performClick()
        assertTrue(opens("OpenFoodFactsDetailActivity"))
        assertTrue(inHistory("5901234123457"))
    }

    @Test
    fun cameraRefusedForGoodOffersTheAppSettings() {
        // The permission is denied before MainActivity is built, so the tab shows
        // tvRequestPermission in place of a camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tvRequestPermission).performClick()
        val ask = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<RxPermissions.AskFragment>().single()
        // The denial is delivered to the RxPermissions fragment by hand, as if the system prompt
        // had been refused.
        ask.onRequestPermissionsResult(42, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The result is ignored; the call only gives the main looper time to handle the denial
        // before the settings dialog is looked up.
        waitFor { false }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOpenSetting).performClick()
        // The dialog's open-settings button must start the app-details settings screen.
        assertTrue(opened { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }
}
