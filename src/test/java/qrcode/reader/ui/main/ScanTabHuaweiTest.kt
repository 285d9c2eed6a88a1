/*
 * Covers the Scanner tab when multi_decoder_enable is off, where MainActivity hosts
 * MainScanFragment backed by a Huawei Scan Kit RemoteView. Setup grants the camera permission and
 * registers one camera with Robolectric's ShadowCamera. Tests read RemoteView's private camera and
 * decoder fields by reflection, so they can feed preview frames and watch the decoder shut down.
 * Frames come from CameraTestSupport. Success is judged by which result activity starts and
 * whether the decoded text reaches the history database. Teardown clears the camera info and
 * resets the database state, so tests do not share them.
 */
package qrcode.reader.ui.main

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.camera.CameraTestSupport.frame
import app.camera.CameraTestSupport.opened
import app.camera.CameraTestSupport.png
import app.camera.CameraTestSupport.startedAny
import app.camera.CameraTestSupport.qr
import qrcode.reader.waitFor
import com.huawei.hms.hmsscankit.RemoteView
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.DatabaseState
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.local.LocalConfig
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService

/** The Scanner tab when `multi_decoder_enable` is off (MainScanFragment on Huawei Scan Kit): live scan, gallery and torch. */
@RunWith(RobolectricTestRunner::class)
class ScanTabHuaweiTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun camera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Camera 0 has facing 0 and orientation 90; it is the camera the Scan Kit view opens in
        // these tests.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        // Saved before any activity is built, so the flag is already off when MainActivity sets up
        // its tabs.
        LocalConfig.saveBoolean("multi_decoder_enable", false)
        // With URL auto-open off, a URL code opens ScanQRCodeTxtResultActivity, which the tests
        // wait for; history saving lets each scan be found by its text.
        LocalConfig.isScanOpenUrl = false
        LocalConfig.isSaveHistory = true
    }

    @After
    fun release() {
        ShadowCamera.clearCameraInfo()
        DatabaseState.reset()
    }

    /** Opens the tab; the Scan Kit view opens the camera 200 ms after the tab resumes. */
    private fun startScanner(): Camera {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        return openedCamera()
    }

    private fun openedCamera(): Camera {
        // 300 ms of looper time covers the 200 ms delay before the Scan Kit view opens the camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val view = main.supportFragmentManager.fragments.filterIsInstance<MainScanFragment>().single().remoteView!!
        // The camera is a private RemoteView field, so it is read by reflection; a rename of that
        // field breaks this lookup.
        val camera = RemoteView::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(view) as Camera
        // Listing torch and off among the flash modes gives the light button a supported mode to
        // set.
        camera.parameters.set("flash-mode-values", "torch,off")
        return camera
    }

    private val started = mutableListOf<Intent>()
    private fun opens(screen: String) = opened(main, started) { it.component?.className?.endsWith(screen) == true }

    private fun show(camera: Camera, text: String?) {
        val size = camera.parameters.previewSize
        // A null text yields a frame with no code; otherwise the frame carries a QR for the text,
        // sized to the current preview.
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height, text?.let { qr(it) }))
    }

    /** A live camera keeps sending frames until the result screen opens and the scan is kept. */
    private fun scan(camera: Camera, text: String) {
        // Each poll checks for the result screen first and only then sends one more frame; the let
        // turns the frame send into false so waitFor keeps polling until the screen has started.
        assertTrue(waitFor { startedAny(main, started) { it.component?.className?.endsWith("ScanQRCodeTxtResultActivity") == true } || show(camera, text).let { false } })
        assertTrue(waitFor { runBlocking { QRCodeDatabase.getInstance(app).getHistoryDao().findByText(text) } != null })
        // Clearing the recorded intents lets a later scan in the same test be judged on its own.
        started.clear()
    }

    @Test
    fun blankFrameOpensNothingAndAUrlFrameOpensTheUrlResultAgainAfterComingBack() {
        val camera = startScanner()
        show(camera, null)
        // Nothing under the scanResult package may start from a blank frame.
        assertFalse(opened(main, started) { it.component?.className?.startsWith("qrcode.reader.ui.scanResult") == true })
        scan(camera, "https://example.com/scan-kit")
        // The result screen covers Main (the view is destroyed off the main thread), then Back.
        controller.pause().stop()
        val view = main.supportFragmentManager.fragments.filterIsInstance<MainScanFragment>().single().remoteView!!
        val decoder = RemoteView::class.java.getDeclaredField("decoder").apply { isAccessible = true }
        assertTrue(waitFor { (decoder.get(view) as ExecutorService).isShutdown })
        // Coming back must open a camera again: openedCamera idles past the open delay and reads
        // the camera field anew, and a second URL must scan through it.
        controller.start().resume()
        scan(openedCamera(), "https://example.com/scan-kit/again")
    }

    @Test
    fun flashlightButtonTurnsTheTorchOn() {
        val camera = startScanner()
        main.findViewById<View>(R.id.clScanLight).performClick()
        // Read right after the click with no wait, so the torch must be set on the camera during
        // the click itself.
        assertTrue(camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun galleryImageOpensItsResult() {
        startScanner()
        val file = png(qr("WIFI:S:office;T:WPA;P:pass1234;;"), File(app.cacheDir, "gallery.png"))
        main.findViewById<View>(R.id.clPhoto).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // The Scanner tab picks with ACTION_PICK, unlike the feedback form's ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(opens("ScanQRCodeWifiResultActivity"))
        assertTrue(waitFor { runBlocking { QRCodeDatabase.getInstance(app).getHistoryDao().findByText("WIFI:S:office;T:WPA;P:pass1234;;") } != null })
    }
}
