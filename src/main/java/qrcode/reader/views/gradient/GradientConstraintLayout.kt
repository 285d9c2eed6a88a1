/*
 * Gives a ConstraintLayout a background built from its XML attributes, and lets code recolor that
 * background's fill afterward.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import app.drawable.shape.GradientDrawableFactory

open class GradientConstraintLayout: ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        // When the factory returns null, the background from the layout or style is kept.
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        GradientDrawableFactory.instance.createFromAttributes(context, attrs)?.let { drawable ->
            background = drawable
        }
    }

    /**
     * Has effect only while the background is a GradientDrawable; any other background is left
     * alone without notice.
     */
    fun setGradientSolidColor(@ColorInt color: Int){
        (background as? GradientDrawable)?.let {
            it.setColor(color)
        }
    }
}
