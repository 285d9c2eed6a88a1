/*
 * Shows a title and a content line inflated from layout_custom_left_title_textview, configured
 * once from attrSet6. updateContent rebuilds the content TextView as one SpannableString. It holds
 * an uppercased, colored title prefix followed by the value. For URLs it adds an underlined
 * clickable region that calls mSuperLinkClickListener, with an icon span in front of https values.
 * contentText keeps the raw value, so getContentString returns it without the prefix, and taps on
 * the whole clItem row go to mClickListener.
 */
package qrcode.reader.views.create

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.DisplayUtils
import app.text.span.PaddedImageSpan
import java.util.Locale
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R

open class CustomLeftTitleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Called when the clItem row is tapped.
     */
    var mClickListener: (() -> Unit)? = null

    /**
     * The raw content, without the title prefix or added spacing; read by getContentString.
     */
    private var contentText: String? = null

    var mSuperLinkClickListener: (() -> Unit)? = null

    init {
        setupAttributes(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun setupAttributes(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_left_title_textview, this, true)
        val attributes = context.obtainStyledAttributes(attrs, qrcode.reader.R.styleable.attrSet6)
        val titleColor = attributes.getColor(
            3,
            context.resources.getColor(R.color.color_ffa3a3ac),
        )
        val title = attributes.getString(4)
        val content = attributes.getString(0)
        // This value is passed to setSingleLine, so true keeps the content on one line.
        val isShowGone = attributes.getBoolean(2, false)
        attributes.recycle()
        findViewById<TextView>(R.id.tvTitle).setTextColor(titleColor)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        contentText = content
        findViewById<TextView>(R.id.tvContent).setSingleLine(isShowGone)

        findViewById<LinearLayout>(R.id.clItem).clickWithTrigger {
            mClickListener?.invoke()
        }
    }

    /**
     * Example with title "Url" and a non-https URL value: titleText is "URL", the prefix "URL: "
     * (5 chars) is colored, and the clickable span runs from 5 to the end. With an empty title the
     * text is just the value, and this first step sets no color span.
     */
    fun updateContent(newValue: String?, isUrl: Boolean? = false) {
        contentText = newValue
        val titleText = findViewById<TextView>(R.id.tvTitle)?.text?.toString()?.uppercase(Locale.getDefault())
        val conTitleText = "$titleText: "
        var builder: SpannableString? = null
        var str: String
        str = if (titleText.isNullOrEmpty()) {
            builder = SpannableString(newValue.orEmpty())
            newValue.orEmpty()
        } else {
            builder = SpannableString("$conTitleText${newValue.orEmpty()}")
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFA3A3AC")),
                0,
                conTitleText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
            )
            "$conTitleText${newValue.orEmpty()}"
        }
        // A null isUrl is treated like false.
        if (isUrl == true) {
            var imageSpanStart = 0
            if (!titleText.isNullOrEmpty()) {
                imageSpanStart = conTitleText.length
            }
            // https links get a safe-link icon in front of the content
            if (newValue != null && newValue.startsWith("https")) {
                val drawable = resources.getDrawable(R.drawable.icon_safe_url) // 获取图片
                 // An extra space goes after the prefix to give the image span one character to
                 // cover. With title "URL" and value "httpsX", str is "URL:  httpsX" (12 chars):
                 // the icon spans 5..6 and the clickable span spans 5..12.
                 str = if (!titleText.isNullOrEmpty()) {
                     "$conTitleText $newValue"
                 } else {
                     " $newValue"
                }
                drawable.setBounds(
                    0,
                    0,
                    DisplayUtils.dp2px(16),
                    DisplayUtils.dp2px(16),
                ) // 设置图片的Bounds
                val imageSpan = PaddedImageSpan(drawable, 0, 0)
                builder = SpannableString(str)
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFA3A3AC")),
                    0,
                    conTitleText.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                // One past imageSpanStart, so the icon covers exactly the inserted space.
                val imageSpanEnd = if (titleText.isNullOrEmpty()) {
                    1
                } else {
                    conTitleText.length + 1
                }
                builder.setSpan(
                    imageSpan,
                    imageSpanStart,
                    imageSpanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            // Starts at imageSpanStart so the title prefix is not clickable; for https values the
            // icon is inside the tap area.
            builder?.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    Log.e("dianji", "dianjidjiajfi")
                    mSuperLinkClickListener?.invoke()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = true // 显示下划线
                    ds.color = resources.getColor(R.color.color_ff2f2dff)
                }
            }, imageSpanStart, str.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it onClick is
        // not called.
        findViewById<TextView>(R.id.tvContent).text = builder
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Exposes the content view itself, so callers can change it beyond what updateContent sets.
     */
    fun getTextContentView(): TextView = findViewById<TextView>(R.id.tvContent)

    fun getTextContentViewId(): Int = R.id.tvContent

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.tvTitle).text = text
    }

    fun getTitleText(): String {
        return findViewById<TextView>(R.id.tvTitle).text.toString()
    }

    /**
     * Returns the last value given to updateContent or read from the XML, or "" if that was null.
     */
    fun getContentString(): String {
        return contentText ?: ""
    }
}
