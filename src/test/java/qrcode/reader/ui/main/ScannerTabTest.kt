package qrcode.reader.ui.main

import android.Manifest
import android.app.Application
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import androidx.test.core.app.ApplicationProvider
import app.camera.CameraController
import app.camera.StateMachine
import app.camera.StateSwitcher
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import qrcode.reader.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.QRCodeDatabase
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.views.camera.CameraPreview

/** Job 4 from the Scanner tab: a camera frame with a URL code opens the URL result screen and lands in history. */
@RunWith(AppTestRunner::class)
class ScannerTabTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun camera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        // The state machine is static, and an earlier test's worker looper has been shut down.
        CameraPreview.stateMachine.let { m ->
            m.states.forEach { it.reset(m.advance) }
            m.currentIndex = -1
            StateMachine::class.java.getField("switcher").apply { isAccessible = true }.set(m, StateSwitcher())
        }
        CameraController.lastPreviewTime = 0
    }

    @After
    fun release() {
        // The state machine is static: unbind so the next test starts from a closed camera.
        CameraPreview.stateMachine.advance.let { it.session = null; it.cameraId = null; it.listener = null; it.surface = null }
        CameraPreview.stateMachine.advance.notifyStateChanged()
        waitFor { CameraPreview.stateMachine.currentIndex == -1 }
        ShadowCamera.clearCameraInfo()
        QRCodeDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.run {
            (get(null) as QRCodeDatabase?)?.close()
            set(null, null)
        }
    }

    private fun waitFor(check: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(25)
        }
        return false
    }

    /** A surface of the given size, as the real SurfaceView would report it. */
    private fun holder(w: Int, h: Int) = object : SurfaceHolder {
        override fun getSurfaceFrame() = Rect(0, 0, w, h)
        override fun getSurface(): Surface? = null
        override fun addCallback(callback: SurfaceHolder.Callback?) {}
        override fun removeCallback(callback: SurfaceHolder.Callback?) {}
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
    }

    /** Opens the Scanner tab and brings the camera to a running preview; returns its controller. */
    private fun startScanner(): Pair<MainActivity, CameraController> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val preview = main.findViewById<CameraPreview>(R.id.mCameraPreview)
        assertTrue(waitFor { CameraPreview.stateMachine.advance.controller != null })
        val params = CameraPreview.stateMachine.advance.controller!!.parameters
        params.set("zoom-supported", "true")
        params.set("max-zoom", "30")
        params.set("flash-mode-values", "torch,off")
        // The surface follows the preview's aspect offset, as a real SurfaceView resizes.
        var size = 0 to 0
        assertTrue(waitFor {
            val w = preview.screenSize.x + preview.aspectOffset.width
            val h = preview.screenSize.y + preview.aspectOffset.height
            if (size != w to h) { size = w to h; preview.surfaceChanged(holder(w, h), 0, w, h) }
            CameraPreview.stateMachine.currentIndex == 2
        })
        return main to CameraPreview.stateMachine.advance.controller!!
    }

    /** An NV21 frame of the preview size whose luma holds the code. */
    private fun frame(c: CameraController, text: String?): ByteArray {
        val w = c.previewSize.width
        val h = c.previewSize.height
        val data = ByteArray(w * h * 3 / 2) { 0xff.toByte() }
        if (text != null) {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2)
            for (y in 0 until m.height) for (x in 0 until m.width) {
                if (m.get(x, y)) data[(y + h / 4) * w + x + (w - h / 2) / 2] = 0
            }
        }
        return data
    }

    @Test
    fun urlFrameOpensTheUrlResultAndLandsInHistory() {
        LocalConfig.isScanOpenUrl = false
        LocalConfig.isSaveHistory = true
        val (main, c) = startScanner()
        val url = "https://example.com/scan-test"
        shadowOf(c.camera).invokePreviewCallback(frame(c, url))
        val started = mutableListOf<String>()
        assertTrue(waitFor {
            generateSequence { shadowOf(main).nextStartedActivity }.forEach { started += it.component?.className ?: "" }
            started.any { it.contains("ScanQRCodeTxtResultActivity") }
        })
        assertTrue(waitFor { runBlocking { QRCodeDatabase.getInstance(app).getHistoryDao().findByText(url) } != null })
    }
}
