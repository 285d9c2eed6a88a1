/*
 * Handles the scanner's light-visibility callback for the scan fragment. When it reports true
 * while the background image is hidden and the light is off, it shows that background at zero
 * alpha, starts the shared alphaAnimator with no delay, and fades in the flashlight hint if the
 * hint is not yet visible. When it reports false while the light is off, it cancels the alpha
 * animation. With no remote view, both branches do nothing.
 */
package app.scan.listeners;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewKt;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.RemoteView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.views.gradient.GradientImageView;
import qrcode.reader.views.gradient.GradientTextView;

public final class LightVisibilityCallback implements OnLightVisibleCallBack {
    public final MainScanFragment fragment;

    public LightVisibilityCallback(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    public final void onVisibleChanged(boolean light) {
        if (light) {
            // The visibility check keeps repeated true callbacks from restarting the animation
            // while the background is already shown.
            if (((GradientImageView) this.fragment.findCachedView(R.id.alphaBackground)).getVisibility() != View.VISIBLE) {
                RemoteView remoteView = this.fragment.remoteView;
                if (remoteView != null && !remoteView.getLightStatus()) {
                    GradientImageView background = (GradientImageView) this.fragment.findCachedView(R.id.alphaBackground);
                    background.setVisibility(View.VISIBLE);
                    ImageView backgroundImage = (GradientImageView) this.fragment.findCachedView(R.id.alphaBackground);
                    // Alpha is reset to 0 before the animator starts, so the background does not
                    // appear at its previous opacity.
                    backgroundImage.setAlpha(0.0F);
                    StringBuilder message = (new StringBuilder()).append(MainScanFragment.TAG).append(":::alphaAnimationStart");
                    ObjectAnimator animator = this.fragment.alphaAnimator;
                    timber.log.Timber.d(message.append(animator != null ? Boolean.valueOf(animator.isStarted()) : null).toString());
                    ObjectAnimator alphaAnimator = this.fragment.alphaAnimator;
                    if (alphaAnimator != null) {
                        // A start delay of 0 overrides the 3000 ms delay that HintAnimatorListener
                        // sets when the animator ends, so this start happens at once.
                        alphaAnimator.setStartDelay(0L);
                    }

                    alphaAnimator = this.fragment.alphaAnimator;
                    if (alphaAnimator != null) {
                        alphaAnimator.start();
                    }

                    TextView hintView = (GradientTextView) this.fragment.findCachedView(R.id.tvOpenLightHint);
                    // The fade-in and show run only for a hint that is not already visible, so a
                    // hint on screen is not animated again.
                    if (hintView != null && hintView.getVisibility() != View.VISIBLE) {
                        hintView = (GradientTextView) this.fragment.findCachedView(R.id.tvOpenLightHint);
                        if (hintView != null) {
                            hintView.startAnimation(this.fragment.fadeInAnimation);
                        }

                        GradientTextView gradientHint = (GradientTextView) this.fragment.findCachedView(R.id.tvOpenLightHint);
                        if (gradientHint != null) {
                            ViewKt.setVisible(gradientHint, true);
                        }
                    }
                }

            }
        } else {
            // The alpha animation is cancelled only when the light is off; with the light on, this
            // branch leaves it alone.
            RemoteView remoteView = this.fragment.remoteView;
            if (remoteView != null && !remoteView.getLightStatus()) {
                this.fragment.cancelAlphaAnimation();
            }

        }
    }
}
