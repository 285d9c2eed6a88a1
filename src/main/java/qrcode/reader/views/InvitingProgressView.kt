/*
 * Draws a ring-shaped progress indicator over a FrameLayout's children. Setting progress clamps it
 * to max and posts a redraw, onSizeChanged fixes the bounds that onDraw reuses, and onDraw splits
 * the ring by progress/max. The completed sweep is drawn in the translucent track colour and the
 * remainder in white.
 */
package qrcode.reader.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.util2.DisplayUtils
import qrcode.barcode.qr.scanner.reader.scan.free.R

class InvitingProgressView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    private val progressPaint = Paint()
    private val trackPaint = Paint()
    var max: Long = 10
    var progress: Long = 0
        set(value) {
            field = value
            if (value > max) {
                field = max
            }
            postInvalidate()
        }
    private var size: Int = 0
    private var strokeWidth = DisplayUtils.dp2px(2.5f).toFloat()
    private var arcBounds = RectF()

    init {
        progressPaint.isAntiAlias = true
        progressPaint.color = Color.WHITE
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = strokeWidth
        trackPaint.isAntiAlias = true
        trackPaint.color = ContextCompat.getColor(context, R.color.colorBlack_alpha50)
        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeWidth = strokeWidth

        // ViewGroups skip onDraw by default, so without this the ring would never be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        if (size <= 0 || canvas == null) return
        // With max 10 and progress 3, percent is 0.3 and angle is 108, so the dark arc runs 108
        // degrees clockwise from 12 o'clock and the white arc covers the other 252.
        val percent = progress.toFloat() / max
        val angle = 360 * percent
        when {
            angle >= 360 -> canvas.drawArc(arcBounds, 0f, 360f, false, trackPaint)
            angle <= 0 -> canvas.drawArc(arcBounds, 0f, 360f, false, progressPaint)
            else -> {
                canvas.drawArc(arcBounds, -90 + angle, 360f - angle, false, progressPaint)
                canvas.drawArc(arcBounds, -90f, angle, false, trackPaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        size = Math.min(w, h)

        // Insetting by half the stroke keeps the line inside the view, and the ring sits in the
        // top-left min(w,h) square.
        arcBounds = RectF(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2)
    }
}
