// Stand-in for AwesomeQRCode (not on a served registry): a picture drawn behind the code.
package com.github.sumimakito.awesomeqr.option.background

import android.graphics.Bitmap

abstract class Background {
    var bitmap: Bitmap? = null
    /** opacity of the picture, 0..1 */
    var alpha: Float = 0.6f
}
