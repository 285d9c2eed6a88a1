/*
 * An AppCompatImageView that gets a background built from its XML attributes; the image content
 * itself is untouched.
 */
package qrcode.reader.views.gradient

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.drawable.shape.GradientDrawableFactory

class GradientImageView : AppCompatImageView {
    /**
     * Passes defStyleAttr 0 so only the three-argument constructor builds the background.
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
