/*
 * When the animator it listens to ends, starts the scan fragment's shared alphaAnimator again
 * after a 3000 ms delay, so the alpha animation runs with a pause between runs.
 */
package app.scan.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import qrcode.reader.ui.main.MainScanFragment;

public final class HintAnimatorListener extends AnimatorListenerAdapter {
    public final MainScanFragment fragment;

    public HintAnimatorListener(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ObjectAnimator animator = this.fragment.alphaAnimator;
        if (animator != null) {
            animator.setStartDelay(3000L);
        }

        // The field is read again before starting; if it is null, nothing runs.
        animator = this.fragment.alphaAnimator;
        if (animator != null) {
            animator.start();
        }

    }
}
