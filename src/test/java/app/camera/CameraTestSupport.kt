package app.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.EAN13Writer
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import qrcode.reader.views.camera.CameraPreview
import qrcode.reader.waitFor
import java.io.File

/** Shared by the camera and scanner tests: Robolectric's camera is the device, frames hold codes made by zxing. */
object CameraTestSupport {

    /** Moves the screens [activity] started into [started]; true if one of them passes [check]. */
    fun startedAny(activity: Activity, started: MutableList<Intent>, check: (Intent) -> Boolean): Boolean {
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { started += it }
        return started.any(check)
    }

    /** As [startedAny], waiting for such a screen. */
    fun opened(activity: Activity, started: MutableList<Intent>, check: (Intent) -> Boolean) =
        waitFor { startedAny(activity, started, check) }

    /** One back camera; the static state machine starts closed (an earlier test's worker looper is gone). */
    fun resetCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = 0; orientation = 90 })
        CameraPreview.stateMachine.let { m ->
            // a controller an earlier test left open would be kept (configure() reuses it, with its old scanner)
            m.states.filterIsInstance<CameraPresenter>().forEach { it.stop() }
            m.states.forEach { it.reset(m.advance) }
            m.currentIndex = -1
            StateMachine::class.java.getField("switcher").apply { isAccessible = true }.set(m, StateSwitcher())
        }
        CameraController.lastPreviewTime = 0
    }

    /** Unbinds the static state machine so the next test starts from a closed camera. */
    fun releaseCamera() {
        CameraPreview.stateMachine.advance.let { it.session = null; it.cameraId = null; it.listener = null; it.surface = null }
        CameraPreview.stateMachine.advance.notifyStateChanged()
        waitFor { CameraPreview.stateMachine.currentIndex == -1 }
        ShadowCamera.clearCameraInfo()
    }

    /** Waits for the camera [preview] opens, gives it torch and zoom, and reports surfaces until the preview runs. */
    fun runPreview(preview: CameraPreview): CameraController {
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
        return CameraPreview.stateMachine.advance.controller!!
    }

    fun qr(text: String, size: Int = 240): BitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)

    fun ean13(digits: String): BitMatrix = EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 300, 120)

    /** An NV21 frame of [w] x [h], white, whose luma holds [code] in the middle. */
    fun frame(w: Int, h: Int, code: BitMatrix?): ByteArray {
        val data = ByteArray(w * h * 3 / 2) { 0xff.toByte() }
        if (code != null) for (y in 0 until code.height) for (x in 0 until code.width) {
            if (code.get(x, y)) data[(y + (h - code.height) / 2) * w + x + (w - code.width) / 2] = 0
        }
        return data
    }

    /** Writes [code] as a PNG image to [file] (needs native graphics), as a gallery would hold it. */
    fun png(code: BitMatrix, file: File): File {
        val image = Bitmap.createBitmap(code.width, code.height, Bitmap.Config.ARGB_8888)
        for (y in 0 until code.height) for (x in 0 until code.width) image.setPixel(x, y, if (code.get(x, y)) Color.BLACK else Color.WHITE)
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The text zxing reads from [bitmap]; throws NotFoundException when it finds no code. */
    fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    /** Hands [code] to the camera's preview callback as one frame of the preview size. */
    fun show(c: CameraController, code: BitMatrix?) =
        shadowOf(c.camera).invokePreviewCallback(frame(c.previewSize.width, c.previewSize.height, code))

    /** Hands [code] to the preview callback frame after frame, as a live camera does, until [check] holds. */
    fun showUntil(c: CameraController, code: BitMatrix?, check: () -> Boolean): Boolean {
        val camera = c.camera
        val (w, h) = c.previewSize.width to c.previewSize.height
        return waitFor { check() || shadowOf(camera).invokePreviewCallback(frame(w, h, code)).let { check() } }
    }

    /** A surface of the given size, as the real SurfaceView would report it. */
    fun holder(w: Int, h: Int) = object : SurfaceHolder {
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
}
