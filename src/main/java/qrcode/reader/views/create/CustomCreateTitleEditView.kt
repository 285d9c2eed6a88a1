/*
 * Builds a titled text-input row by inflating layout_custom_title_edit into this LinearLayout and
 * configuring it once, in the constructor, from attrSet5 values. Every later call finds the title
 * TextView and the etInput field by id, so the only state kept on the class is the listener and
 * property fields. Typed text goes from a TextWatcher to mTextChangedListener. Focus changes go
 * through one OnFocusChangeListener, which also swaps the input's 1dp stroke between two colors.
 * The properties at the bottom forward to the setter methods, and their JVM names are changed so
 * they don't collide with those methods.
 */
package qrcode.reader.views.create

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.DisplayUtils
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.views.gradient.GradientEditTextView

open class CustomCreateTitleEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : LinearLayout(
    context,
    attrs,
    defStyleAttr,
) {

    /**
     * Used when the XML gives no input type; index 2 of attrSet5 overrides it.
     */
    private val defaultInputType = InputType.TYPE_CLASS_TEXT

    /**
     * The generated setter would compile to setMTextChangedListener, the same JVM signature as the
     * explicit method further down, hence the rename. It receives the full text after every edit,
     * including programmatic setText calls.
     */
    @set:JvmName("mTextChangedListenerValue")
    var mTextChangedListener: ((String) -> Unit)? = null

    init {
        setupAttributes(context, attrs)
    }

    @SuppressLint("CustomViewStyleable")
    fun setupAttributes(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_title_edit, this, true)
        // All reads from this TypedArray must come before the recycle call below.
        val attributes = context.obtainStyledAttributes(attrs, qrcode.reader.R.styleable.attrSet5)
        val titleColor = attributes.getColor(
            5,
            context.resources.getColor(R.color.color_ff838490),
        )
        findViewById<TextView>(R.id.title).setTextColor(titleColor)

        val strokeColor = attributes.getColor(
            0,
            context.resources.getColor(R.color.color_ffe5e5ea),
        )
        // The stroke is drawn 1dp wide in the XML color, or color_ffe5e5ea by default; the focus
        // listener installed at the end repaints it on each focus change.
        findViewById<GradientEditTextView>(R.id.etInput).setGradientStroke(
            DisplayUtils.dp2px(1),
            strokeColor,
        )

        val titleText = attributes.getString(4)
        val hintText = attributes.getString(3)
        val inputType = attributes.getInt(2, defaultInputType)
        // Falls back to 60dp, converted to pixels, when the attribute is missing.
        val minLineHeight = attributes.getDimensionPixelSize(
            1,
            DisplayUtils.dp2px(60),
        )
        attributes.recycle()
        findViewById<TextView>(R.id.title).text = titleText
        findViewById<EditText>(R.id.etInput).hint = hintText
        findViewById<EditText>(R.id.etInput).inputType = inputType
        findViewById<EditText>(R.id.etInput).minHeight = minLineHeight

        findViewById<EditText>(R.id.etInput).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Only afterTextChanged forwards anything, and the listener gets the whole current
                // text, not the changed range.
                override fun afterTextChanged(s: Editable?) {
                    mTextChangedListener?.invoke(s.toString())
                }
            },
        )
        // Installs the default focus behaviour with no callback, so the stroke turns
        // color_ff2f2dff while focused even if no caller ever sets a focus listener.
        this.setOnFocusListener(null)
    }

    /**
     * Maps the IME Next action to a no-argument callback and consumes that action by returning
     * true, even when the callback is null; any other action returns false so the system handles
     * it.
     */
    private class EditorActionAdapter(private val listener: (() -> Unit)?) :
        TextView.OnEditorActionListener {
        override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return if (actionId == EditorInfo.IME_ACTION_NEXT) {
                listener?.invoke()
                true
            } else {
                false
            }
        }
    }

    fun setEditClickListener(mEditClickListener: (() -> Unit)?) {
        findViewById<GradientEditTextView>(R.id.etInput).clickWithTrigger {
            mEditClickListener?.invoke()
        }
    }

    /**
     * Toggles focusability only; isEnabled is left unchanged.
     */
    fun setEditEnable(isEnable: Boolean) {
        findViewById<EditText>(R.id.etInput).isFocusable = isEnable
        findViewById<EditText>(R.id.etInput).isFocusableInTouchMode = isEnable
    }

    fun setEditHintText(hint: String) {
        findViewById<EditText>(R.id.etInput).hint = hint
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(R.id.title).text = text
    }

    fun getTitleText(): String {
        return findViewById<TextView>(R.id.title).text.toString()
    }

    fun getEditTextString(): String {

        // Returns "" rather than null, so callers always get a non-null string.
        return if (findViewById<EditText>(R.id.etInput).text.isNullOrEmpty()) {
            ""
        } else {
            findViewById<EditText>(R.id.etInput).text.toString()
        }
    }

    fun setOnEditorActionListener(editorActionListener: (() -> Unit)?) {
        findViewById<EditText>(R.id.etInput).setOnEditorActionListener(
            EditorActionAdapter(
                editorActionListener,
            ),
        )
    }

    /**
     * Replaces any previous focus listener, so only the most recent callback is kept. A color set
     * through setStrokeColor lasts only until the next focus change, which resets the stroke to
     * one of the two fixed colors.
     */
    fun setOnFocusListener(focusListener: ((Boolean) -> Unit)?) {
        findViewById<GradientEditTextView>(R.id.etInput).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                focusListener?.invoke(hasFocus)
                if (hasFocus) {
                    findViewById<GradientEditTextView>(R.id.etInput).setGradientStroke(DisplayUtils.dp2px(1), resources.getColor(R.color.color_ff2f2dff))
                } else {
                    findViewById<GradientEditTextView>(R.id.etInput).setGradientStroke(DisplayUtils.dp2px(1), resources.getColor(R.color.color_ffe5e5ea))
                }
            }
    }

    fun setStrokeColor(color: Int) {
        findViewById<GradientEditTextView>(R.id.etInput).setGradientStroke(DisplayUtils.dp2px(1), color)
    }

    /**
     * A null text clears the field; otherwise the cursor moves to the end, e.g. "abc" puts the
     * selection at 3. The TextWatcher fires here too, so mTextChangedListener sees the new value.
     */
    fun setEditText(text: String?) {
        findViewById<GradientEditTextView>(R.id.etInput).setText(text ?: "")
        text?.let {
            findViewById<GradientEditTextView>(R.id.etInput).setSelection(text.length)
        }
    }

    fun setMTextChangedListener(listener: ((String) -> Unit)?) {
        mTextChangedListener = listener
    }

    // Property forms of the members above, as the create screens write them.
    val editTextString: String
        @JvmName("editTextStringValue") get() = getEditTextString()

    /**
     * Reads back through getEditTextString, so a null written here reads as "".
     */
    var editText: String?
        get() = getEditTextString()
        @JvmName("editTextValue") set(value) = setEditText(value)

    /**
     * Reflects only isFocusable, not isFocusableInTouchMode.
     */
    var isEditEnable: Boolean
        get() = findViewById<EditText>(R.id.etInput).isFocusable
        @JvmName("editEnableValue") set(value) = setEditEnable(value)

    /**
     * The field only remembers the last value; the click behaviour comes from
     * setEditClickListener.
     */
    var editClickListener: (() -> Unit)? = null
        @JvmName("editClickListenerValue") set(value) {
            field = value
            setEditClickListener(value)
        }

    var onFocusListener: ((Boolean) -> Unit)? = null
        @JvmName("onFocusListenerValue") set(value) {
            field = value
            setOnFocusListener(value)
        }

    /**
     * Starts at 0 until assigned; it does not track the XML stroke color or the focus-driven
     * changes.
     */
    var strokeColor: Int = 0
        @JvmName("strokeColorValue") set(value) {
            field = value
            setStrokeColor(value)
        }

}
