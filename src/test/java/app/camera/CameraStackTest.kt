package app.camera

import android.app.Activity
import android.app.Application
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import androidx.test.core.app.ApplicationProvider
import app.scan.DecodeResult
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import app.util.TypeUtilsKt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import qrcode.reader.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import qrcode.reader.detection.CodeFormat
import qrcode.reader.views.camera.CameraPreview
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Jobs 4 and 5 at the camera layer: the state machine opens Robolectric's camera, preview frames
 * handed to the camera's callback are decoded, and torch and zoom reach the camera parameters.
 */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class CameraStackTest {
    private val frames = CopyOnWriteArrayList<DecodeResult>()
    private lateinit var preview: CameraPreview

    private val listener = object : PreviewListener {
        override fun onLuminance(luminance: Int) {}
        override fun onNoCamera() {}
        override fun onFlashSupport(isSupport: Boolean) {}
        override fun onSizeChanged(previewSize: PreviewSize) = preview.setAspectRatioOffset(previewSize)
        override fun onFrame(decodeResult: DecodeResult) { frames += decodeResult }
        override fun onFrameFinished() {}
    }

    private fun waitFor(check: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return true
            Thread.sleep(25)
        }
        return false
    }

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

    @Before
    fun openCamera() {
        TypeUtilsKt.a = ApplicationProvider.getApplicationContext()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        // The state machine is static, and an earlier test's worker looper has been shut down.
        CameraPreview.stateMachine.let { m ->
            m.states.forEach { it.reset(m.advance) }
            m.currentIndex = -1
            StateMachine::class.java.getField("switcher").apply { isAccessible = true }.set(m, StateSwitcher())
        }
        CameraController.lastPreviewTime = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        preview = CameraPreview(activity, null)
        activity.setContentView(preview)
        preview.setViewFinderSize(RectF(0f, 0f, 1f, 1f))
        preview.setFlashlightOn(false)
        preview.start(0, listener)
        assertTrue(waitFor { CameraPreview.stateMachine.advance.controller != null })
        CameraPreview.stateMachine.advance.controller!!.parameters.apply {
            set("zoom-supported", "true"); set("max-zoom", "30"); set("flash-mode-values", "torch,off")
        }
        // A real SurfaceView reports each new size; the preview resizes it to the camera's aspect.
        var size = 0 to 0
        assertTrue(waitFor {
            val w = preview.screenSize.x + preview.aspectOffset.width
            val h = preview.screenSize.y + preview.aspectOffset.height
            if (size != w to h) { size = w to h; preview.surfaceChanged(holder(w, h), 0, w, h) }
            CameraPreview.stateMachine.currentIndex == 2
        })
    }

    @After
    fun closeCamera() {
        preview.stop()
        CameraPreview.stateMachine.advance.surface = null
        waitFor { CameraPreview.stateMachine.currentIndex == -1 }
        ShadowCamera.clearCameraInfo()
    }

    /** An NV21 frame of the preview size; its luma holds the QR code of [text], if any. */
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

    // One test only: the state machine is static and bound to the first test's main looper.
    @Test
    fun framesAreDecodedAndTorchAndZoomReachTheCamera() {
        val c = CameraPreview.stateMachine.advance.controller!!
        shadowOf(c.camera).invokePreviewCallback(frame(c, null))
        waitFor { false }
        assertEquals(0, frames.size)
        shadowOf(c.camera).invokePreviewCallback(frame(c, "https://example.com/camera"))
        assertTrue(waitFor { frames.isNotEmpty() })
        assertEquals("https://example.com/camera", frames[0].text)
        assertEquals(CodeFormat.QR_CODE, frames[0].format)

        val camera = c.camera
        preview.setFlashlightOn(true)
        assertTrue(waitFor { camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH })
        preview.setZoom(0.5f)
        assertEquals(15, camera.parameters.zoom)
    }
}
