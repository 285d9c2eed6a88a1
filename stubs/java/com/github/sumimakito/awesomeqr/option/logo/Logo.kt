// Stand-in for AwesomeQRCode (not on a served registry): a picture drawn in the middle of the code.
package com.github.sumimakito.awesomeqr.option.logo

import android.graphics.Bitmap

class Logo {
    var bitmap: Bitmap? = null
    /** part of the code's width the logo takes, 0..1 */
    var scale: Float = 0.2f
    var borderRadius: Int = 8
    var borderWidth: Int = 10
}
