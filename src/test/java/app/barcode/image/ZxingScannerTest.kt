/*
 * Tests ZxingScanner, limited to QR and EAN-13, on one 200 x 200 QR matrix holding a Wi-Fi
 * payload. One test draws the matrix into an ARGB bitmap with black modules on white and decodes
 * it through BitmapHolder. Another writes it into a FrameBuffers luma buffer with bright modules
 * on a dark ground, which the test expects to decode through the inverted luma. A third frame
 * holds no code and must give null.
 */
package app.barcode.image

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import app.scan.BitmapHolder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import qrcode.reader.detection.CodeFormat
import java.util.EnumSet

/** The zxing engine of the live scan: plain and light-on-dark codes, from bitmaps and from camera luma. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZxingScannerTest {
    private val scanner = ZxingScanner(ApplicationProvider.getApplicationContext(), EnumSet.of(CodeFormat.QR_CODE, CodeFormat.EAN_13))
    /**
     * Encoded once per test instance and drawn by both decoding tests, so they check the same
     * text.
     */
    private val code = QRCodeWriter().encode("WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, 200, 200)

    @Test
    fun decodesABitmap() {
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Each matrix cell becomes one pixel, black for a set module and white otherwise.
        for (y in 0 until 200) for (x in 0 until 200) bitmap.setPixel(x, y, if (code.get(x, y)) Color.BLACK else Color.WHITE)
        val result = scanner.decodeBitmap(BitmapHolder(bitmap))!!
        assertEquals("WIFI:S:home;T:WPA;P:secret;;", result.text)
        assertEquals(CodeFormat.QR_CODE, result.format)
        // The result's info names the engine that decoded it.
        assertEquals("Zxing", result.info)
    }

    @Test
    fun decodesALightOnDarkFrameThroughTheInvertedLuma() {
        val frame = FrameBuffers(200, 200).apply { width = 200; height = 200; rawCached = true }
        // The luma is row-major, so pixel (x, y) sits at y * 200 + x. Modules are 0xff and the
        // ground 0: the reverse of the bitmap test.
        for (y in 0 until 200) for (x in 0 until 200) frame.buffer[y * 200 + x] = if (code.get(x, y)) 0xff.toByte() else 0
        assertEquals("WIFI:S:home;T:WPA;P:secret;;", scanner.decodeFrame(frame)!!.text)
    }

    @Test
    fun blankFrameDecodesNothing() {
        val frame = FrameBuffers(64, 64).apply { width = 64; height = 64; rawCached = true }
        // No code was written into this frame, so no result is expected.
        assertNull(scanner.decodeFrame(frame))
    }
}
