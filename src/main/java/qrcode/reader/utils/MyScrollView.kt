/*
 * A ScrollView subclass with one three-argument constructor and a private Rect field, adding no
 * behavior.
 */
package qrcode.reader.utils

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ScrollView

class MyScrollView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : ScrollView(context, attrs, defStyleAttr) {
    private val mRect = Rect()

}
