/*
 * Inflates layout_custom_result_button and fills its label and icon once from attrSet3; after that
 * only the label can be changed. Taps on the llButton container go through clickWithTrigger to
 * mClickListener, which callers assign after construction.
 */
package qrcode.reader.views.create

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientImageView

open class CustomResultButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    var mClickListener: (() -> Unit)? = null

    init {
        setupAttributes(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun setupAttributes(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_result_button, this, true)
        val attributes = context.obtainStyledAttributes(attrs, qrcode.reader.R.styleable.attrSet3)
        val title = attributes.getString(1)
        // -1 is the fallback when the attribute is absent, and it is passed straight to
        // setImageResource.
        val icon: Int = attributes.getResourceId(0, -1)
        attributes.recycle()
        findViewById<TextView>(R.id.tvButton).text = title
        findViewById<GradientImageView>(R.id.ivButton).setImageResource(icon)
        // The listener is read at tap time, so assigning mClickListener after construction still
        // takes effect.
        findViewById<ConstraintLayout>(R.id.llButton).clickWithTrigger {
            mClickListener?.invoke()
        }
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tvButton).text = text
    }
}
