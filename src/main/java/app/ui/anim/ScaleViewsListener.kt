/*
 * Scales two views in opposite directions on both axes: the target follows the animated value
 * while the start view gets selectedScale - value + 1, so the two trade sizes.
 */
package app.ui.anim

import android.animation.ValueAnimator
import android.view.View
import qrcode.reader.ui.view.PremiumSkuView

class ScaleViewsListener(
    val skuView: PremiumSkuView,
    val toView: View,
    val startView: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.animatedValue as Float
        toView.scaleX = animatedValue
        toView.scaleY = animatedValue
        val selectedScale = skuView.selectedScale
        startView.scaleX = selectedScale - animatedValue + 1
        startView.scaleY = selectedScale - animatedValue + 1
        skuView.requestLayout()
    }
}
