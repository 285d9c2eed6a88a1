// Stand-in for AwesomeQRCode (not on a served registry): what to render and how.
package com.github.sumimakito.awesomeqr.option

import com.github.sumimakito.awesomeqr.option.background.Background
import com.github.sumimakito.awesomeqr.option.color.Color
import com.github.sumimakito.awesomeqr.option.logo.Logo
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class RenderOption {
    var content: String = ""
    /** width and height of the code with its border, in pixels */
    var size: Int = 800
    /** border around the modules, in pixels */
    var borderWidth: Int = 20
    var ecl: ErrorCorrectionLevel = ErrorCorrectionLevel.M
    /** part of each module's side that is painted, 0..1 (a background shows between) */
    var patternScale: Float = 0.4f
    var roundedPatterns: Boolean = false
    /** paint the border with the light colour instead of leaving the background */
    var clearBorder: Boolean = true
    var color: Color = Color()
    var background: Background? = null
    var logo: Logo? = null
}
