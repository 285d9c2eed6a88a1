/*
 * Drives a real CameraPreview against Robolectric's camera through the shared static state
 * machine. openCamera resets the camera and state machine, builds the preview in an activity and
 * starts it with a listener that collects decoded frames. closeCamera stops the preview and
 * unbinds the state machine. The test waits for the preview to run, feeds a blank frame and then a
 * QR frame through the camera's preview callback, and then checks that torch and zoom set on the
 * preview reach the camera parameters.
 */
package app.camera

import android.app.Activity
import android.app.Application
import android.graphics.RectF
import android.hardware.Camera
import androidx.test.core.app.ApplicationProvider
import app.camera.CameraTestSupport.qr
import app.camera.CameraTestSupport.show
import qrcode.reader.waitFor
import app.scan.DecodeResult
import app.util.TypeUtilsKt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qrcode.reader.detection.CodeFormat
import qrcode.reader.views.camera.CameraPreview
import java.util.concurrent.CopyOnWriteArrayList

/**
 * At the camera layer, the state machine opens Robolectric's camera, preview frames
 * handed to the camera's callback are decoded, and torch and zoom reach the camera parameters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraStackTest {
    /**
     * A thread-safe list, since the listener adds frames while the test polls it through waitFor.
     */
    private val frames = CopyOnWriteArrayList<DecodeResult>()
    private lateinit var preview: CameraPreview

    private val listener = object : PreviewListener {
        override fun onLuminance(luminance: Int) {}
        override fun onNoCamera() {}
        override fun onFlashSupport(isSupport: Boolean) {}
        // Applies the camera's preview size to the view; runPreview reads the resulting aspect
        // offset to report matching surface sizes.
        override fun onSizeChanged(previewSize: PreviewSize) = preview.setAspectRatioOffset(previewSize)
        override fun onFrame(decodeResult: DecodeResult) { frames += decodeResult }
        override fun onFrameFinished() {}
    }

    @Before
    fun openCamera() {
        TypeUtilsKt.appContext = ApplicationProvider.getApplicationContext()
        // Must run before the preview is built, so the preview starts from a closed state machine
        // with one back camera, id 0.
        CameraTestSupport.resetCamera()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        preview = CameraPreview(activity, null)
        activity.setContentView(preview)
        // A viewfinder covering the whole unit rectangle.
        preview.setViewFinderSize(RectF(0f, 0f, 1f, 1f))
        preview.setFlashlightOn(false)
        // Camera id 0 is the one registered by resetCamera.
        preview.start(0, listener)
    }

    @After
    fun closeCamera() {
        preview.stop()
        // Runs after stop(), once the preview no longer uses the camera, and waits until the state
        // machine is closed.
        CameraTestSupport.releaseCamera()
    }

    // One test only: the state machine is static and bound to the first test's main looper.
    @Test
    fun framesAreDecodedAndTorchAndZoomReachTheCamera() {
        // Returns once the state machine reaches index 2, with the controller whose camera
        // receives the frames below.
        val c = CameraTestSupport.runPreview(preview)
        show(c, null)
        // The condition never holds, so this waits the whole timeout, giving any result from the
        // blank frame time to arrive.
        waitFor { false }
        assertEquals(0, frames.size)
        show(c, qr("https://example.com/camera"))
        assertTrue(waitFor { frames.isNotEmpty() })
        assertEquals("https://example.com/camera", frames[0].text)
        assertEquals(CodeFormat.QR_CODE, frames[0].format)

        val camera = c.camera
        preview.setFlashlightOn(true)
        // The torch reaches the parameters asynchronously, so the test waits for it.
        assertTrue(waitFor { camera.parameters.flashMode == Camera.Parameters.FLASH_MODE_TORCH })
        preview.setZoom(0.5f)
        // runPreview set max-zoom to 30, and half of 30 is 15.
        assertEquals(15, camera.parameters.zoom)
    }
}
