/*
 * Shows a title line and a content line from an inflated layout, plus a copy icon, all set up from
 * XML attributes when the view is created. Both constructors run initView, which fills the
 * TextViews and routes item and icon clicks to mClickListener. Later calls read or replace that
 * text or expose the inner views.
 */
package qrcode.reader.views.create

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientConstraintLayout

open class CustomTitleTextView : LinearLayout {

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        initView(context, attrSet)
    }

    constructor(context: Context, attrSet: AttributeSet?, defAttr: Int) : super(
        context, attrSet, defAttr
    ) {
        initView(context, attrSet)
    }

    /**
     * Inflates with attachToRoot true, so each call adds another copy of the layout; the
     * constructors call it once per instance. Attributes are read by fixed positional index, which
     * must match the order of the CustomTitleTextView styleable array.
     */
    fun initView(context: Context?, attrSet: AttributeSet?) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_custom_title_textview, this, true)

        context!!.obtainStyledAttributes(attrSet, qrcode.reader.R.styleable.CustomTitleTextView).apply {
            // An absent title color falls back to the color_ff838490 resource. Absent strings come
            // back null, which the TextViews show as empty.
            val mTitleColor = getColor(
                3,
                context.resources.getColor(R.color.color_ff838490)
            )
            val mTitleString = getString(4)
            val mTextContent = getString(0)
            val mSetSingleLine = getBoolean(2, false)

            // All values are copied into locals first, because the TypedArray must not be read
            // after recycle.
            recycle()

            findViewById<TextView>(R.id.tvTitle).setTextColor(mTitleColor)
            findViewById<TextView>(R.id.tvTitle).text = mTitleString

            findViewById<TextView>(R.id.tvContent).text = mTextContent
            findViewById<TextView>(R.id.tvContent).setSingleLine(mSetSingleLine)

            // Both the whole item and the copy icon forward clicks to mClickListener
            view.findViewById<GradientConstraintLayout>(R.id.clItem).clickWithTrigger { mClickListener?.invoke() }

            view.findViewById<ImageView>(R.id.ivCopyContent).clickWithTrigger { mClickListener?.invoke() }

        }

    }

    fun getContentString(): String {
        return if (findViewById<TextView>(R.id.tvContent).text.isNullOrEmpty()) {
            ""
        } else {
            findViewById<TextView>(R.id.tvContent).text.toString()
        }
    }

    /**
     * Read only when a click happens, so it can be set after construction; while it is null,
     * clicks do nothing.
     */
    var mClickListener: (() -> Unit)? = null

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tvTitle).text = text
    }

    /**
     * Null becomes empty text; this overload keeps any spans on the string.
     */
    fun setContentText(content: SpannableString?) {
        findViewById<TextView>(R.id.tvContent).apply {
            text = content ?: ""
        }
    }

    fun setContentText(content: String?) {
        findViewById<TextView>(R.id.tvContent).apply {
            text = content ?: ""
        }
    }

    fun getTitleText() = findViewById<TextView>(R.id.tvTitle).text.toString() ?: ""

    fun getTextContentView() = findViewById<TextView>(R.id.tvContent)

    fun getTextContentViewId() = R.id.tvContent

    fun getImageView() = findViewById<ImageView>(R.id.ivCopyContent)

}
