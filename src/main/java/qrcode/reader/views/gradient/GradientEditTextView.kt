/*
 * An AppCompatEditText whose background is built from its XML attributes, with a way to change
 * that background's outline later.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import app.drawable.shape.GradientDrawableFactory

class GradientEditTextView : AppCompatEditText {

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        // A null result leaves the existing background in place.
        GradientDrawableFactory.instance.createFromAttributes(context, attrSet)?.let { drawable ->
            background = drawable
        }
    }

    constructor(context: Context, attrSet: AttributeSet?, defAttr: Int) : super(
        context, attrSet, defAttr
    ) {
        GradientDrawableFactory.instance.createFromAttributes(context, attrSet)?.let { drawable ->
            background = drawable
        }
    }

    /**
     * Does nothing unless the background is still a GradientDrawable, so replacing the background
     * elsewhere turns this into a no-op.
     */
    fun setGradientStroke(width: Int, @ColorInt color: Int) {
        (background as? GradientDrawable)?.apply {
            setStroke(width, color)
        }
    }
}
