/*
 * Inflates a bar-code row layout into this LinearLayout, sets its logo image and the visibility of
 * its bottom line from styled XML attributes, and caches child lookups by id. The constructors
 * call initView, which needs getCachedView for each child.
 */
package qrcode.reader.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import qrcode.barcode.qr.scanner.reader.scan.free.R

class CustomBarCodeItemView : LinearLayout {

    /**
     * Stays null until the first getCachedView call creates it.
     */
    var viewCache : HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs)
    }

    // Finds a child view by id and caches the result for later lookups
    fun getCachedView(viewId: Int) : View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // If findViewById returned null, that null is stored, but it still counts as a miss, so a
        // missing id is searched for again on every call.
        var retView = viewCache?.get(viewId)
        if (retView == null) {
            retView = findViewById(viewId)
            viewCache?.put(viewId, retView)
        }

        return retView
    }

    fun initView(context: Context?, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.layout_barcode_item, this, true)

        // Both values are read by index into the styleable array, and the array must be recycled
        // only after the last read.
        val ta = context!!.obtainStyledAttributes(attrs, qrcode.reader.R.styleable.CustomSettingItem)
        var logoResId = ta.getResourceId(1, -1)
        // If the attribute is absent, the line is shown.
        val showLine = ta.getBoolean(0, true)
        ta.recycle()

        (getCachedView(R.id.ivUrlLogo) as ImageView).setImageResource(logoResId)
        // GONE also removes the line's space from the row layout.
        getCachedView(R.id.bottomLine)!!.visibility =
            if (showLine) View.VISIBLE else View.GONE
    }
}
