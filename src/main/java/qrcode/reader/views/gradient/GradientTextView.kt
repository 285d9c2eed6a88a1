/*
 * An AppCompatTextView with a background built from its XML attributes, whose fill color can be
 * changed from code afterward.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import app.drawable.shape.GradientDrawableFactory

open class GradientTextView : AppCompatTextView {
    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        // Skipped when the factory returns null, leaving the existing background.
        GradientDrawableFactory.instance.createFromAttributes(context, attrSet)?.let { drawable ->
            background = drawable
        }
    }

    constructor(context: Context, attrSet: AttributeSet?, defAttr: Int) : super(
        context,
        attrSet,
        defAttr
    ) {
        GradientDrawableFactory.instance.createFromAttributes(context, attrSet)?.let { drawable ->
            background = drawable
        }
    }

    /**
     * Switches the drawable to a single solid color; has no effect if the background is not a
     * GradientDrawable.
     */
    fun setGradientSolidColor(@ColorInt color: Int) {
        (background as? GradientDrawable)?.apply {
            setColor(color)
        }
    }
}
