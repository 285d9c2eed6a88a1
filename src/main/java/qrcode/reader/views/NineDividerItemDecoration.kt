/*
 * Paints grid dividers beneath the RecyclerView's items, using a drawable given by resource id.
 * The constructor fixes the drawable and the column count. onDraw, which runs before the children
 * draw, visits only the first child of each row and derives every line in that row from that
 * child's edges.
 */
package qrcode.reader.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider decoration for a grid with [spanColumn] columns: draws a vertical divider at each
 * column boundary of every row and a horizontal divider below every row.
 */
class NineDividerItemDecoration(context: Context, spanColumn: Int, drawableId: Int) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = null
    private var spanCount = 0

    init {
        val a = context.obtainStyledAttributes(ATTRS)
        divider = a.getDrawable(0)
        a.recycle()
        this.spanCount = spanColumn
        // Replaces the theme's listDivider read above, so drawableId alone decides what is drawn.
        divider = context.resources.getDrawable(drawableId)
        spanCount = spanColumn
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        var top = parent.paddingTop
        val childCount: Int = parent.getChildCount()
        var i = 0
        while (i < childCount) {
            var child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val right = child.right + params.rightMargin
            val bottom = child.bottom + params.bottomMargin
            top = child.top + params.topMargin

            for (x in 1..spanCount) {
                // Boundaries are multiples of the first column's right edge, which assumes equal
                // columns starting at x 0: a right edge of 300 with spanCount 3 gives lines at
                // 300, 600 and 900. Each line is as wide as the drawable's intrinsic height.
                val left = right * x
                val _Right = left + divider!!.intrinsicHeight
                divider?.setBounds(left, top, _Right, bottom)
                divider?.draw(c)
            }
            i += spanCount
        }
        var left = parent.paddingLeft;
        // Horizontal lines span the padded width, start at the row's bottom margin edge and are
        // one intrinsic height thick.
        val right = parent.width - parent.paddingRight;
        val childCount2: Int = parent.getChildCount()
        var j = 0
        while (j < childCount2) {
            var child = parent.getChildAt(j)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight
            divider?.setBounds(left, top, right, bottom)
            divider?.draw(c);
            j += spanCount
        }
    }

    companion object {
        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }

}
