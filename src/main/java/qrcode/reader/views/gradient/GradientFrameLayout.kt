/*
 * A FrameLayout whose background is built from its XML attributes when one can be made from them.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.drawable.shape.GradientDrawableFactory

open class GradientFrameLayout : FrameLayout {
    /**
     * Delegates with defStyleAttr 0 so the background is set up in one place.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }
}
