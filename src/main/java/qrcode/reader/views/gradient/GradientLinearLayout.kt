/*
 * A LinearLayout whose background is built from its XML attributes, with methods that later change
 * the outline and fill of that background.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import app.drawable.shape.GradientDrawableFactory

open class GradientLinearLayout : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // If the factory returns null, the existing background stays.
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }

    /**
     * Both setters act only while the background is a GradientDrawable and otherwise return
     * without change.
     */
    fun setGradientStroke(width: Int, @ColorInt color: Int) {
        (background as? GradientDrawable)?.apply {
            setStroke(width, color)
        }
    }

    /**
     * Replaces the fill, including any gradient colors, with one solid color.
     */
    fun setGradientSolidColor(@ColorInt color: Int){
        (background as? GradientDrawable)?.apply {
            setColor(color)
        }
    }

}
