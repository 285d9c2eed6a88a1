/*
 * A RelativeLayout whose background is built from its XML attributes when they describe one; it
 * offers no later recoloring.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.drawable.shape.GradientDrawableFactory

class GradientRelativeLayout : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Both constructors repeat this step, and a null result keeps the current background.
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
}
