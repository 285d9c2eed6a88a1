/*
 * Checks that QrEncoder bitmaps and AwesomeQrRenderer output decode back with zxing through
 * CameraTestSupport.decode. The encoder test covers the four QR segment modes at high error
 * correction, plus one EAN-8 code. The renderer test renders the same option twice, first with the
 * default dark colour and then with red. It expects the pixels to differ, red pixels to be
 * present, and the red code to still decode.
 */
package app.codec.table

import android.graphics.Bitmap
import android.graphics.Color
import app.camera.CameraTestSupport.decode
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config

/** The code pictures of created and scanned codes: they decode back, and a chosen colour shows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class QrEncoderTest {

    /**
     * Copies every pixel of the bitmap row by row, so two renders can be compared as lists.
     */
    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    @Test
    fun everyModeAndFormatDecodesBack() {
        // numeric, alphanumeric, kanji and byte segments, with the error correction asked for
        for (text in listOf("0123456789", "HELLO WORLD 42", "漢字", "mailto:a@b.c?subject=Hi")) {
            // The third argument is a JSON option string; "ec" asks for error correction level H.
            assertEquals(text, decode(QrEncoder.encodeBitmap(text, BarcodeFormat.QR_CODE, "{\"ec\":\"H\"}", 400)))
        }
        // The last digit, 0, is the check digit of 1234567: 3·1+2+3·3+4+3·5+6+3·7 = 60, and 60 is
        // a multiple of 10.
        assertEquals("12345670", decode(QrEncoder.encodeBitmap("12345670", BarcodeFormat.EAN_8, null, 600)))
    }

    @Test
    fun aChosenColourChangesTheRenderedCode() {
        val option = RenderOption().apply { content = "colour"; size = 400; borderWidth = 20 }
        val black = pixels(AwesomeQrRenderer.render(option).bitmap!!)
        // Only the dark colour changes between the two renders; the content, size and border stay
        // the same.
        option.color.dark = Color.RED
        val redBitmap = AwesomeQrRenderer.render(option).bitmap!!
        assertEquals("colour", decode(redBitmap))
        val red = pixels(redBitmap)
        assertNotEquals(black.toList(), red.toList())
        assertTrue(red.contains(Color.RED))
    }
}
