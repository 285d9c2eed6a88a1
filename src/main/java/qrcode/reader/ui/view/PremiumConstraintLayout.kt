/*
 * Draws a rounded border around a gradient constraint layout that depends on the selected state.
 * When the view is selected, the border is a thicker stroke shaded with a linear gradient.
 * Otherwise it is a thinner stroke in one solid colour. One Paint and one RectF are reused, and
 * onDraw sets them up again for the current state on every pass. The constructor turns on drawing
 * for the view group, which otherwise skips onDraw.
 */
package qrcode.reader.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.util2.DisplayUtils
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientConstraintLayout

class PremiumConstraintLayout : GradientConstraintLayout {

    /**
     * Each colour is looked up lazily, on its first use in onDraw.
     */
    private val mSelectStartColor: Int by lazy { ContextCompat.getColor(context, R.color.color_ff4a83fe) }
    private val mSelectEndColor: Int by lazy { ContextCompat.getColor(context, R.color.color_ff487ffe) }
    private val mNormalColor: Int by lazy { ContextCompat.getColor(context, R.color.color_ff292853) }

    val cornerRadius = DisplayUtils.dp2px(12F).toFloat()

    constructor(context: Context, attrs: AttributeSet?) : this(
            context,
            attrs,
            0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    ) {
        // ViewGroups skip onDraw by default, so without this the border would never be painted.
        setWillNotDraw(false)

        strokePaint.isAntiAlias = true

        strokePaint.style = Paint.Style.STROKE
        // This starting width is overwritten in onDraw for each state.
        strokePaint.strokeWidth = strokeWidth
    }

    /**
     * Kotlin runs property initializers before a secondary constructor's body, so strokePaint
     * already exists when the constructor uses it.
     */
    val strokePaint = Paint()
    var strokeRect: RectF = RectF()
    val strokeWidth: Float = DisplayUtils.dp2px(1.5F).toFloat()
    val selectedStrokeWidth: Float = DisplayUtils.dp2px(3F).toFloat()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        // Each branch sets width, colour and shader again, because the shared paint keeps whatever
        // the last draw left on it.
        if (isSelected) {
            strokePaint.strokeWidth = selectedStrokeWidth

            // The gradient runs diagonally from the top left to the bottom right, inset by half of
            // the unselected width, not the selected one.
            val linearGradient = LinearGradient(
                strokeWidth / scaleX / 2F,
                strokeWidth / scaleX / 2F,
                measuredWidth - strokeWidth / scaleX / 2F,
                measuredHeight - strokeWidth / scaleX / 2F,
                mSelectStartColor,
                mSelectEndColor,
                Shader.TileMode.REPEAT
            )
            strokePaint.setShader(linearGradient)
        } else {
            strokePaint.strokeWidth = strokeWidth
            strokePaint.color = mNormalColor
            // Clearing the shader is needed, or a gradient left from the selected state would
            // override the solid colour.
            strokePaint.setShader(null)
        }

        // Inset the border by half the stroke width so it is not clipped
        strokeRect.set(
            strokePaint.strokeWidth / scaleX / 2F,
            strokePaint.strokeWidth / scaleX / 2F,
            measuredWidth - strokePaint.strokeWidth / scaleX / 2F,
            measuredHeight - strokePaint.strokeWidth / scaleX / 2F
        )
        // With a 9px stroke, scaleX 1 and a 300x100 view, the rect is (4.5, 4.5, 295.5, 95.5).
        canvas.drawRoundRect(
            strokeRect,
            cornerRadius,
            cornerRadius,
            strokePaint
        )
    }

}
