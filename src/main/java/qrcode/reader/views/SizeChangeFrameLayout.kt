/*
 * Forwards every size change of this FrameLayout to the optional mSizeChangeListener, passing the
 * new width and height after the base class has handled the change.
 */
package qrcode.reader.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SizeChangeFrameLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {
    var mSizeChangeListener: ((width: Int, height: Int) -> Unit)? = null
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mSizeChangeListener?.invoke(w, h)
    }
}
