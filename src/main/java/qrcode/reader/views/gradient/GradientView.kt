/*
 * A plain View that shows a background built from its XML attributes, with a setter for that
 * background's fill color.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import app.drawable.shape.GradientDrawableFactory

class GradientView : View {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Calls the four-argument View constructor with defStyleRes 0, so only the theme attribute and
     * the XML supply defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    ) {
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }

    fun setGradientSolidColor(@ColorInt color: Int) {
        (background as? GradientDrawable)?.apply {
            setColor(color)
        }
    }
}
