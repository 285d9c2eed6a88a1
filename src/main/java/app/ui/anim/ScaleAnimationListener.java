/*
 * Completes a selection change on the premium SKU view by restoring the previous item view to
 * natural size and scaling the chosen one to the view's selectedScale on both axes. After that it
 * removes the animator's update listeners and requests a layout. The other three callbacks only
 * null-check their argument.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import qrcode.reader.ui.view.PremiumSkuView;

import kotlin.jvm.internal.Intrinsics;

public final class ScaleAnimationListener implements Animator.AnimatorListener {
    public final PremiumSkuView skuView;
    public final View startView;
    public final View endView;
    public final ValueAnimator animator;

    public ScaleAnimationListener(PremiumSkuView premiumSkuView, View view, View view2, ValueAnimator valueAnimator) {
        this.skuView = premiumSkuView;
        this.startView = view;
        this.endView = view2;
        this.animator = valueAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animator");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animator");
        // Setting the scales directly keeps the final sizes exact, whatever value the last frame
        // applied.
        this.startView.setScaleX(1.0f);
        this.startView.setScaleY(1.0f);
        this.endView.setScaleX(this.skuView.selectedScale);
        this.endView.setScaleY(this.skuView.selectedScale);
        // Without this, any update listener still attached would keep firing on later runs of the
        // same animator.
        this.animator.removeAllUpdateListeners();
        this.skuView.requestLayout();
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animator");
    }

    @Override
    public void onAnimationStart(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animator");
    }
}
