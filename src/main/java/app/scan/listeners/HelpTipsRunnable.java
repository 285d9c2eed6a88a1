/*
 * A posted task that starts the scanner fragment's tips carousel when it runs. This happens only
 * if the help entry view is found and is not visible.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.ViewFlipper;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.gradient.GradientConstraintLayout;

public final class HelpTipsRunnable implements Runnable {
    public final ScannerFragment fragment;

    public HelpTipsRunnable(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Tips are only shown while the help entry exists and is not visible
        if ((GradientConstraintLayout)this.fragment._$_findCachedViewById(R.id.clHelpEnter) != null) {
            GradientConstraintLayout helpEnter = (GradientConstraintLayout)this.fragment._$_findCachedViewById(R.id.clHelpEnter);
            boolean visible = false;
            // The value 0 is View.VISIBLE, so INVISIBLE and GONE both count as not visible.
            if (helpEnter.getVisibility() == 0) {
                visible = true;
            }

            if (!visible) {
                ViewFlipper tipsFlipper = (ViewFlipper)this.fragment._$_findCachedViewById(R.id.vFlipTips);
                // The flipper is made visible before startFlipping, so the cycling tips can be
                // seen.
                tipsFlipper.setVisibility(View.VISIBLE);
                ((ViewFlipper)this.fragment._$_findCachedViewById(R.id.vFlipTips)).startFlipping();
            }
        }

    }
}
