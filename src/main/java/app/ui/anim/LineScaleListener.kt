/*
 * Animates the line child of two views in opposite directions: the target line's scaleY follows
 * the animated value while the start line's becomes lineScale - value + 1, so a run from 1 to
 * lineScale swaps their heights.
 */
package app.ui.anim

import android.animation.ValueAnimator
import android.view.View
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.view.PremiumSkuView
import qrcode.reader.views.gradient.GradientLinearLayout

class LineScaleListener(
    val skuView: PremiumSkuView,
    val toView: View,
    val startView: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // The animator must produce Float values or this cast throws.
        val animatedValue = valueAnimator.animatedValue as Float
        toView.findViewById<GradientLinearLayout>(R.id.line).scaleY = animatedValue
        val line = startView.findViewById<GradientLinearLayout>(R.id.line)
        val lineScale = skuView.lineScale
        line.scaleY = lineScale - animatedValue + 1
        skuView.requestLayout()
    }
}
