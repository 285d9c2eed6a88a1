/*
 * Inflates a fixed row layout into itself and fills its icon, title and description from XML
 * attributes. It then forwards the switch's checked changes to the setOnCheckedChangeListener
 * lambda. The lambda is read at each toggle, so it can be assigned after construction. Changing
 * the switch through setSwitchIsChecked also fires the switch listener when the value changes, and
 * so reaches the lambda.
 */
package qrcode.reader.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import qrcode.barcode.qr.scanner.reader.scan.free.R

/**
 * custom view for add item to setting list.
 */
open class CustomSettingItemView : LinearLayout {
    
    /**
     * Holds the callback for switch changes. While it is null, toggles are ignored.
     */
    var setOnCheckedChangeListener: ((isChecked: Boolean) -> Unit)? = null
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }
    
    fun initView(context : Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_setting_item, this, true)
    
        // The values are read by fixed index from the CustomSettingItem attribute array. A missing
        // title or description gives null, which leaves that text empty.
        val typedArray = context.obtainStyledAttributes(attrs, qrcode.reader.R.styleable.CustomSettingItem)
        val ridIcon = typedArray.getResourceId(1, -1)
        val textTitle = typedArray.getString(3)
        val textDec = typedArray.getString(2)
        // The values are already copied into locals, so the array can be recycled before they are
        // applied.
        typedArray.recycle()
        
        findViewById<ImageView>(R.id.ivIcon).setImageResource(ridIcon)
        findViewById<TextView>(R.id.tvTitle).text = textTitle
        findViewById<TextView>(R.id.tvDec).text = textDec
        
        findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener { _, isChecked -> 
            setOnCheckedChangeListener?.invoke(isChecked)
        }
    }
    
    fun setSwitchIsChecked(isChecked: Boolean) {
        findViewById<SwitchCompat>(R.id.switchButton).let {
            it.isChecked = isChecked
        }
    }
    
    /**
     * Turning clickability off stops taps on the switch, but setSwitchIsChecked can still change
     * its state.
     */
    fun setSwitchIsClickable(isClickable: Boolean) {
        findViewById<SwitchCompat>(R.id.switchButton).let {
            it.isClickable = isClickable
        }
    }
}
