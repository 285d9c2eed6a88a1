package app.scan.listeners;

import android.view.animation.Animation;

import r.w.b.Intrinsics;

/**
 * No-op animation listener.
 */
public final class NoOpAnimationListener implements Animation.AnimationListener {
    /**
     * Each callback only checks its animation argument and otherwise ignores repeat, end and start
     * events.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        Intrinsics.e(animation, "animation");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Intrinsics.e(animation, "animation");
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Intrinsics.e(animation, "animation");
    }
}
