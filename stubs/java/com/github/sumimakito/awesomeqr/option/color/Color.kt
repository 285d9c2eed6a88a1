// Stand-in for AwesomeQRCode (com.github.sumimakito:awesome-qr, not on a served registry): the colours of a
// rendered code, as the app sets them.
package com.github.sumimakito.awesomeqr.option.color

class Color {
    /** automatic colours taken from the background picture; the app always sets false, and this stand-in
     *  always uses the colours below */
    var auto: Boolean = false
    /** colour of the light modules */
    var light: Int = 0xFFFFFFFF.toInt()
    /** colour of the dark modules */
    var dark: Int = 0xFF000000.toInt()
    /** colour of the area behind the code (border and any padding) */
    var background: Int = 0xFFFFFFFF.toInt()
}
