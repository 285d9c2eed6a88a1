/*
 * Lays out visible children left to right in rows, wrapping to a new row when the next child's
 * width plus its start and end margins would pass the width inside the padding. onMeasure and
 * onLayout repeat the same row-breaking pass. onMeasure adds up the row heights to get its own
 * height, while onLayout records each row's views and height, then places every child centred
 * vertically within its row. Children that are not VISIBLE take no space.
 */
package qrcode.reader.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.children
import kotlin.math.max

class AutoWrapViewGroup : FrameLayout {
	
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
        
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		// Before a measure pass has given this view a size, there is nothing to place.
		if(measuredWidth <=0 || measuredHeight <=0){
			return
		}
		
		val viewRowsCollection = mutableListOf<MutableList<View>>()
		val rowHeights = mutableListOf<Int>()
		
		val maxWidth = measuredWidth - paddingStart - paddingEnd
		var rowViews = ArrayList<View>()
		var usedWidth = 0
		var maxRowHeight = 0
		
		for(view: View in (children.filter { it.visibility == View.VISIBLE })) {
			val lp = view.layoutParams
			val mw = (lp as? MarginLayoutParams)
			// Row breaking uses the child's width including margins, and the same sum is used in
			// onMeasure so that both passes wrap alike.
			val viewWidth = view.measuredWidth + (mw?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) + (mw?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0)
			val viewHeight = view.measuredHeight + (mw?.topMargin ?: 0) + (mw?.bottomMargin ?: 0)
			
			usedWidth += viewWidth
			
			// The second test keeps a lone child on the current row even when it is wider than
			// maxWidth by itself. Example: with maxWidth 100 and children 60 and 50 wide,
			// usedWidth reaches 110, which is above both 100 and 50, so the row closes holding the
			// 60 child and a new row starts at 50.
			if(usedWidth > maxWidth && usedWidth > viewWidth) {
				
				rowHeights.add(maxRowHeight)
				viewRowsCollection.add(rowViews)
				
				
				rowViews = ArrayList()
				usedWidth = viewWidth
				maxRowHeight = viewHeight
			}
			maxRowHeight = max(maxRowHeight, viewHeight)
			rowViews.add(view) 
		}
		
		
		// Close the last row.
		if (maxRowHeight > 0) {
		 rowHeights.add(maxRowHeight)
		}

		if (rowViews.isNotEmpty()) {
			viewRowsCollection.add(rowViews)
		}

		var currentTop = paddingTop
		for((index, row) in viewRowsCollection.withIndex()) {

			val rowHeight = rowHeights[index]
			// Each row starts again at the left padding and moves down by the full height of the
			// row before it.
			var currentLeft = paddingLeft
			
			for (view in row) {
				val mw = (view.layoutParams as? MarginLayoutParams)
				currentLeft += (mw?.leftMargin ?: 0)
				// indentHeight is the space left in the row after the child and its vertical
				// margins. Half of it goes above the child. Example: in a row 40 high, a 20-high
				// child with no margins gets 20 spare and sits 10 below the row top.
				val indentHeight = rowHeight - view.measuredHeight - (mw?.topMargin ?: 0) - (mw?.bottomMargin ?: 0)
                val top = indentHeight/2 + currentTop + (mw?.topMargin ?: 0)
				view.layout(currentLeft, top, currentLeft + view.measuredWidth, top + view.measuredHeight)
				currentLeft += view.measuredWidth + (mw?.rightMargin ?: 0)
			}
			
			currentTop += rowHeight
		}
	}
	
	/**
	 * Must break rows exactly as onLayout does. The height is the closed rows plus the last open
	 * row plus vertical padding, and the width stays as super measured it.
	 */
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// super.onMeasure measures the children first, so their measuredWidth and measuredHeight
		// are ready for the row pass below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val maxWidth = measuredWidth - paddingStart - paddingEnd
		var usedWidth = 0
		var totalHeight = 0
		var maxRowHeight = 0
		
		for(view: View in (children.filter { it.visibility == View.VISIBLE })) {
			val lp = view.layoutParams
			val mw = (lp as? MarginLayoutParams)
			val viewWidth = view.measuredWidth + (mw?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) + (mw?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0)
			val viewHeight = view.measuredHeight + (mw?.topMargin ?: 0) + (mw?.bottomMargin ?: 0)

			usedWidth += viewWidth
			
			if(usedWidth > maxWidth && usedWidth > viewWidth) {
				// A finished row adds its tallest child to the total, and the child that caused
				// the break opens the next row.
				totalHeight += maxRowHeight
				usedWidth = viewWidth
				maxRowHeight = viewHeight
			}
			maxRowHeight = max(maxRowHeight, viewHeight)
		}

		// The row still open when the loop ends is added here, along with the vertical padding.
		// With no visible children the height is the padding alone.
		setMeasuredDimension(measuredWidth, totalHeight + maxRowHeight + paddingTop + paddingBottom)
	}
}
