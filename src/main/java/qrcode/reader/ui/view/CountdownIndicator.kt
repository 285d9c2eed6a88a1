package qrcode.reader.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A small pie that shows how much of the current one-time-password period is left: phase 1 is a
 * full circle, phase 0 an empty one.
 */
class CountdownIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    var phase = 0.0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2F2DFF.toInt() }
    private val oval = RectF()

    fun setPhase(phase: Double) {
        this.phase = phase.coerceIn(0.0, 1.0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        oval.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawArc(oval, 270f, (-360 * phase).toFloat(), true, paint)
    }
}
