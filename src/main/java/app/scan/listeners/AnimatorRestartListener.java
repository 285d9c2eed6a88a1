/*
 * Works with the fragment's shared alphaAnimator field rather than the animation argument passed
 * in. LightVisibilityListener first starts that animator with no delay, and this listener replays
 * it after each end, so the fade keeps cycling with a pause between runs.
 */
package app.scan.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import qrcode.reader.ui.main.ScannerFragment;

/**
 * Restarts the fragment's alpha [ObjectAnimator] with a 3-second start delay whenever it ends.
 */
public final class AnimatorRestartListener extends AnimatorListenerAdapter {
    public final ScannerFragment fragment;

    public AnimatorRestartListener(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The field is re-read and null-checked before each call, so nothing happens once the
        // fragment has no animator.
        ObjectAnimator alphaAnimator = fragment.alphaAnimator;
        if (alphaAnimator != null) {
            alphaAnimator.setStartDelay(3000L);
        }
        ObjectAnimator alphaAnimator2 = fragment.alphaAnimator;
        if (alphaAnimator2 != null) {
            alphaAnimator2.start();
        }
    }
}
