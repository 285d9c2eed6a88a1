/*
 * Use where an Animation.AnimationListener must be supplied but start, end and repeat need no
 * reaction; it holds no state.
 */
package app.scan.listeners;

import android.view.animation.Animation;


/**
 * No-op animation listener.
 */
public final class NoOpAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
