/*
 * When the animation it listens to ends, sets the FollowButton's n and o to false and hides it; 4
 * is View.INVISIBLE, so the button keeps its layout space.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import qrcode.reader.views.FollowButton;

public final class FollowButtonHideListener extends AnimatorListenerAdapter {
    public final FollowButton button;

    public FollowButtonHideListener(final FollowButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        this.button.n = false;
        this.button.o = false;
        this.button.setVisibility(4);
    }
}
