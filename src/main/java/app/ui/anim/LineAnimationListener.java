/*
 * Completes a selection change on the premium SKU view by snapping the line inside two item views
 * to their final heights. The previous item's line goes back to full height, and the newly chosen
 * item's line takes the view's lineScale. Only the end callback does any work; the others just
 * check their argument. After that it removes the animator's update listeners, so later runs of
 * the animator no longer call them, and asks for a new layout.
 */
package app.ui.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

import qrcode.reader.ui.view.PremiumSkuView;
import qrcode.reader.views.gradient.GradientLinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class LineAnimationListener implements Animator.AnimatorListener {
    public final PremiumSkuView skuView;
    public final View startView;
    public final View endView;
    public final ValueAnimator animator;

    public LineAnimationListener(PremiumSkuView premiumSkuView, View view, View view2, ValueAnimator valueAnimator) {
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
        // Both views must contain a child with the id line; if either lookup returns null, the
        // following check throws.
        GradientLinearLayout line = this.startView.findViewById(R.id.line);
        Intrinsics.checkNotNullExpressionValue(line, "startView.line");
        // Writing the exact final scales here fixes the end state, whatever value the last
        // animation frame applied.
        line.setScaleY(1.0f);
        GradientLinearLayout gradientLinearLayout = this.endView.findViewById(R.id.line);
        Intrinsics.checkNotNullExpressionValue(gradientLinearLayout, "toView.line");
        gradientLinearLayout.setScaleY(this.skuView.lineScale);
        this.animator.removeAllUpdateListeners();
        // Scale changes don't alter measured size, so the layout pass is what lets the view
        // reposition around the new selection.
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
