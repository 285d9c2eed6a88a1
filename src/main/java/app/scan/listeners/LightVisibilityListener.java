/*
 * Callback from the HMS scan kit that drives the fragment's overlay animation through its shared
 * alphaAnimator. A visible signal only acts while the alphaBackground view is hidden, so repeated
 * visible signals do not restart the animator. A hidden signal leaves the view work to the
 * fragment's cancelAlphaAnimation.
 */
package app.scan.listeners;

import android.animation.ObjectAnimator;
import android.view.View;

import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;

import java.util.Objects;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.gradient.GradientImageView;

/**
 * Reacts to light visibility changes from the HMS scan kit: when visible, shows the
 * `R.id.alphaBackground` overlay and starts the fragment's alpha animator; otherwise cancels the alpha animation.
 */
public final class LightVisibilityListener implements OnLightVisibleCallBack {
    public final ScannerFragment fragment;

    public LightVisibilityListener(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onVisibleChanged(boolean isVisible) {
        if (!isVisible) {
            fragment.cancelAlphaAnimation();
            return;
        }
        // A visibility of 0 is View.VISIBLE, meaning the overlay was already shown, so this
        // callback returns early.
        boolean present = ((GradientImageView)fragment.findCachedView(R.id.alphaBackground)).getVisibility() == 0;
        if (present) {
            return;
        }
        GradientImageView alphaBackground = (GradientImageView)fragment.findCachedView(R.id.alphaBackground);
        alphaBackground.setVisibility(View.VISIBLE);
        GradientImageView alphaBackground2 = (GradientImageView)fragment.findCachedView(R.id.alphaBackground);
        // The overlay starts fully transparent before the animator runs.
        alphaBackground2.setAlpha(0.0f);
        StringBuilder sb = new StringBuilder();
        Objects.requireNonNull(ScannerFragment.Companion);
        sb.append(ScannerFragment.TAG);
        sb.append(":::alphaAnimationStart");
        // The debug message ends with the animator's started state, or with the text null when the
        // fragment has no animator.
        ObjectAnimator animator = fragment.alphaAnimator;
        sb.append(animator != null ? animator.isStarted() : null);
        timber.log.Timber.d(sb.toString());
        ObjectAnimator alphaAnimator = fragment.alphaAnimator;
        if (alphaAnimator != null) {
            // No delay on this first start, unlike the 3000 ms that AnimatorRestartListener sets
            // for later runs.
            alphaAnimator.setStartDelay(0L);
        }
        alphaAnimator = fragment.alphaAnimator;
        if (alphaAnimator != null) {
            alphaAnimator.start();
        }
    }
}
