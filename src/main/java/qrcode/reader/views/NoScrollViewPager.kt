/*
 * Wraps ViewPager so that swipe paging can be switched off with setScroll. While it is off, both
 * touch hooks return false without calling the base class, so the pager neither intercepts nor
 * handles touches.
 */
package qrcode.reader.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    private var scrollEnabled = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return scrollEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return scrollEnabled && super.onTouchEvent(event)
    }

    fun setScroll(scroll: Boolean) {
        scrollEnabled = scroll
    }
}
