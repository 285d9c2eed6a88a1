/*
 * A tab item that holds one centred 28dp icon. The checked flag, set by the tab strip, and the two
 * drawables all feed updateIcon. Because of that, the drawables and the checked state can be set
 * in any order and the right image still shows.
 */
package qrcode.reader.ui.main

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import app.util2.DisplayUtils
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

/**
 * A bottom-bar tab that shows only its icon: [checkedDrawable] while selected, else
 * [defaultDrawable]. The title is not drawn; it is the icon's content description.
 */
class OnlyIconItemView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    BaseTabItem(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    /**
     * The item starts unchecked, so defaultDrawable shows until setChecked(true).
     */
    private var checked = false

    var defaultDrawable: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }

    var checkedDrawable: Drawable? = null
        set(value) {
            field = value
            updateIcon()
        }

    var title: String = ""
        set(value) {
            field = value
            // The title is only read out by accessibility services and never drawn.
            icon.contentDescription = value
        }

    init {
        val size = DisplayUtils.dp2px(28)
        addView(icon, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        updateIcon()
    }

    private fun updateIcon() {
        icon.setImageDrawable(if (checked) checkedDrawable else defaultDrawable)
    }
}
