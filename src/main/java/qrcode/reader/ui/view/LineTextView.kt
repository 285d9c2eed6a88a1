/*
 * Draws a thin slanted line across a TextView's text, from near its lower left to near its upper
 * right. Both constructors create the 1dp paint before the first draw.
 */
package qrcode.reader.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util2.DisplayUtils
import qrcode.barcode.qr.scanner.reader.scan.free.R

class LineTextView : AppCompatTextView {

    constructor(context: Context, attribute: AttributeSet?) : super(context, attribute) {
        initPaint()
    }

    constructor(context: Context, attribute: AttributeSet?, defStyle: Int) : super(
        context,
        attribute,
        defStyle
    ) {
        initPaint()
    }

    /**
     * Stays null until initPaint runs; onDraw skips the line while it is null.
     */
    var mLinePaint: Paint? = null

    fun initPaint() {
        mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mLinePaint?.strokeWidth = DisplayUtils.dp2px(1).toFloat()
        val color = resources.getColor(R.color.color_fff64159)
        mLinePaint?.color = color
    }

    override fun onDraw(canvas: Canvas) {
        // The text is drawn first, so the line lies on top of it.
        super.onDraw(canvas)

        val w = measuredWidth
        val h = measuredHeight

        // Diagonal strike line from lower left to upper right
        val startX = (w * 0.01).toFloat()
        // For a 200x40 view, the line runs from (2, 28) to (198, 12).
        val startY = (h * 0.7).toFloat()
        val endX = (w * 0.99).toFloat()
        val endY = (h * 0.3).toFloat()

        mLinePaint?.let {
            canvas.drawLine(startX, startY, endX, endY, it)
        }
    }
}
