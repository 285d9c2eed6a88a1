/*
 * Hides the flashlight hint text in the scan fragment once the animation it listens to ends; start
 * and repeat events do nothing.
 */
package app.scan.listeners;

import android.view.animation.Animation;

import androidx.core.view.ViewKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.views.gradient.GradientTextView;

public final class HintAnimationListener implements Animation.AnimationListener {
    public final MainScanFragment fragment;

    public HintAnimationListener(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The cached lookup can return null, and the hide is then skipped.
        GradientTextView hintView = (GradientTextView) this.fragment.findCachedView(R.id.tvOpenLightHint);
        if (hintView != null) {
            ViewKt.setVisible(hintView, false);
        }

    }

    public void onAnimationRepeat(Animation animation) {
    }
}
