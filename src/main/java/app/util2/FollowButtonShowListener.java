/*
 * When the animation it listens to starts, sets the FollowButton's o to true;
 * FollowButtonHideListener sets it false again at an animation's end.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import qrcode.reader.views.FollowButton;

public final class FollowButtonShowListener extends AnimatorListenerAdapter {
    public final FollowButton button;

    public FollowButtonShowListener(final FollowButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        this.button.o = true;
    }
}
