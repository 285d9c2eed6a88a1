/*
 * Runs a delayed follow-up step for the PIN screen and is posted by PinEntryListener. Mode 0
 * finishes the activity, mode 1 restores the verify-passcode prompt and mode 2 restores the
 * enter-passcode prompt after an error message. target must be a PinEntryListener, since every
 * mode casts it to one.
 */
package app.splash;

import android.widget.TextView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

public final class PinDelayTask implements Runnable {

    public final int mode;

    public final Object target;

    public PinDelayTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    // Any other mode throws a NullPointerException.
                    throw null;
                }
                TextView textView = (TextView) ((PinEntryListener) target).activity.findCachedView(R.id.tvTip);
                if (textView != null) {
                    textView.setText(((PinEntryListener) target).activity.getString(R.string.enter_passcode));
                    return;
                }
                return;
            }
            TextView textView = (TextView) ((PinEntryListener) target).activity.findCachedView(R.id.tvTip);
            if (textView != null) {
                textView.setText(((PinEntryListener) target).activity.getString(R.string.verify_your_passcode));
            }
        } else
            ((PinEntryListener) target).activity.finish();
    }
}
