// Stand-in for AwesomeQRCode (not on a served registry): the outcome of a render.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap

class RenderResult(val bitmap: Bitmap?, val type: OutputType) {
    enum class OutputType { Still, Blend, GIF }
}
