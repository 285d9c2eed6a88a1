package qrcode.reader.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.BackspaceClickListener
import app.util2.DisplayUtils
import app.util2.KeypadTouchListener
import qrcode.barcode.qr.scanner.reader.scan.free.R

/**
 * PIN pad of the lock screen: a row of four cells that fill as digits are typed, a 3×4 keypad
 * (1-9, 0) and a delete key. The fourth digit is handed to [OnPinEnteredListener].
 */
class NumberLockView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told once the fourth digit is typed. */
    fun interface OnPinEnteredListener {
        fun onPinEntered(pin: String)
    }

    /** A circle: the PIN cells and the round background of each key. */
    class CircleView(context: Context) : View(context) {
        @JvmField
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtils.dp2px(1.5f).toFloat()
        }

        /** Paints the circle in [color], as an outline when [stroke] is true, else filled. */
        fun setColor(color: Int, stroke: Boolean) {
            paint.color = color
            paint.style = if (stroke) Paint.Style.STROKE else Paint.Style.FILL
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val radius = (minOf(width, height) - paint.strokeWidth) / 2f
            canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        }
    }

    /** The digits typed so far, at most four. */
    @JvmField
    val input = StringBuilder()

    /** The four PIN cells, left to right. */
    @JvmField
    val cells = ArrayList<CircleView>()

    @JvmField
    val deleteView: ImageView

    @JvmField
    var listener: OnPinEnteredListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val cellRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
        for (i in 0 until 4) {
            val cell = CircleView(context)
            cell.setColor(context.resources.getColor(R.color.color_ffcdcde6), true)
            val size = DisplayUtils.dp2px(16)
            cellRow.addView(cell, LayoutParams(size, size).apply {
                setMargins(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0)
            })
            cells.add(cell)
        }
        addView(cellRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = DisplayUtils.dp2px(40)
        })

        deleteView = ImageView(context).apply {
            setImageResource(R.drawable.icon_number_lock_delete)
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener(BackspaceClickListener(this@NumberLockView))
        }
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", "")
        for (row in 0 until 4) {
            val keyRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
            for (column in 0 until 3) {
                val key = keys[row * 3 + column]
                val size = DisplayUtils.dp2px(72)
                val params = LayoutParams(size, size).apply {
                    val margin = DisplayUtils.dp2px(10)
                    setMargins(margin, margin, margin, margin)
                }
                when (key) {
                    null -> keyRow.addView(View(context), params)
                    "" -> keyRow.addView(deleteView, params)
                    else -> keyRow.addView(createKey(context, key), params)
                }
            }
            addView(keyRow)
        }
    }

    private fun createKey(context: Context, digit: String): View {
        val container = FrameLayout(context)
        val background = CircleView(context)
        background.setColor(context.resources.getColor(R.color.color_fff1f1f9), false)
        container.addView(background, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val label = TextView(context).apply {
            text = digit
            textSize = 26f
            gravity = Gravity.CENTER
            setTextColor(context.resources.getColor(R.color.color_ff1d1f38))
        }
        container.addView(label, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        container.setOnTouchListener(KeypadTouchListener(this, background, context, label))
        return container
    }

    fun setInputListener(listener: OnPinEnteredListener?) {
        this.listener = listener
    }

    /** Empties the input: all cells back to outlines, the plain delete icon. */
    fun reset(context: Context) {
        input.setLength(0)
        cells.forEach { it.setColor(context.resources.getColor(R.color.color_ffcdcde6), true) }
        deleteView.setImageResource(R.drawable.icon_number_lock_delete)
    }

    /**
     * A wrong PIN: the cells turn red and the input is emptied so the next PIN can be typed; the
     * cells go back to outlines after 500 ms.
     */
    fun showError(context: Context) {
        input.setLength(0)
        cells.forEach { it.setColor(context.resources.getColor(R.color.color_ffff0606), false) }
        postDelayed({ if (input.isEmpty()) reset(context) }, 500)
    }
}
