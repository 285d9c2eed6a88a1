// Stand-in for AwesomeQRCode (com.github.sumimakito:awesome-qr, not on a served registry): renders a QR code
// for real with zxing's encoder, in the option's colours, over its background picture and with its logo.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.encoder.Encoder
import kotlin.concurrent.thread

object AwesomeQrRenderer {

    /** [padding] pixels of background are added on each side of the code (the app passes them with a picture). */
    @JvmStatic
    @JvmOverloads
    fun render(option: RenderOption, padding: Int = 0): RenderResult {
        val matrix = Encoder.encode(option.content, option.ecl, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).matrix
        val full = option.size + 2 * padding
        val bitmap = Bitmap.createBitmap(full, full, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // no anti-aliasing: neighbouring modules meet without lighter seams
        val paint = Paint()
        canvas.drawColor(option.color.background)
        option.background?.bitmap?.let {
            paint.alpha = (option.background!!.alpha.coerceIn(0f, 1f) * 255).toInt()
            canvas.drawBitmap(it, null, Rect(0, 0, full, full), paint)
            paint.alpha = 255
        }
        val codeLeft = padding.toFloat()
        if (option.clearBorder) {
            paint.color = option.color.light
            canvas.drawRect(codeLeft, codeLeft, codeLeft + option.size, codeLeft + option.size, paint)
        }
        val inner = (option.size - 2 * option.borderWidth).toFloat()
        val module = inner / matrix.width
        val origin = codeLeft + option.borderWidth
        val scale = if (option.background?.bitmap != null) option.patternScale.coerceIn(0.1f, 1f) else 1f
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                val dark = matrix.get(x, y).toInt() == 1
                // the three finder patterns are always painted whole, so the code stays readable
                val finder = (x < 7 && y < 7) || (x >= matrix.width - 7 && y < 7) || (x < 7 && y >= matrix.height - 7)
                val s = if (finder) 1f else scale
                val left = origin + x * module + module * (1 - s) / 2
                val top = origin + y * module + module * (1 - s) / 2
                paint.color = if (dark) option.color.dark else option.color.light
                paint.isAntiAlias = option.roundedPatterns && !finder
                if (option.roundedPatterns && !finder) {
                    canvas.drawOval(RectF(left, top, left + module * s, top + module * s), paint)
                } else {
                    canvas.drawRect(left, top, left + module * s, top + module * s, paint)
                }
            }
        }
        option.logo?.let { logo ->
            val logoBitmap = logo.bitmap ?: return@let
            val side = inner * logo.scale.coerceIn(0f, 1f)
            val left = origin + (inner - side) / 2
            val box = RectF(left, left, left + side, left + side)
            paint.color = option.color.light
            val frame = RectF(box.left - logo.borderWidth, box.top - logo.borderWidth, box.right + logo.borderWidth, box.bottom + logo.borderWidth)
            canvas.drawRoundRect(frame, logo.borderRadius.toFloat(), logo.borderRadius.toFloat(), paint)
            canvas.drawBitmap(logoBitmap, null, box, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return RenderResult(bitmap, RenderResult.OutputType.Still)
    }

    /** Renders on a worker thread; [onResult] and [onError] are called there. */
    @JvmStatic
    fun renderAsync(option: RenderOption, padding: Int, onResult: (RenderResult) -> Unit, onError: (Exception) -> Unit) {
        thread {
            try {
                onResult(render(option, padding))
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
