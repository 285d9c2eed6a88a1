/*
 * Handles touches on one digit key of a NumberLockView. On press it tints the key and, while fewer
 * than four digits are held, appends the key's label, fills the matching cell, switches the delete
 * icon and reports the code once it reaches four digits; on release or cancel it restores the
 * key's color.
 */
package app.util2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.views.NumberLockView;

public class KeypadTouchListener implements View.OnTouchListener {

    public final NumberLockView lockView;

    public final NumberLockView.CircleView key;

    public final Context context;

    public final TextView label;

    public KeypadTouchListener(NumberLockView lockView, NumberLockView.CircleView key, Context context, TextView label) {
        this.lockView = lockView;
        this.key = key;
        this.context = context;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                key.setColor(context.getResources().getColor(R.color.color_ffcdcde6), false);

                // the code holds at most four digits
                if (lockView.input.length() < 4) {
                    lockView.input.append(label.getText());
                    // Colors the cell at index length minus one, e.g. the third digit colors cell
                    // 2 of cells.
                    lockView.cells.get(lockView.input.length() - 1).setColor(context.getResources().getColor(R.color.color_ff2f2dff), false);

                    lockView.deleteView.setImageResource(R.drawable.icon_number_lock_delete_click);

                    // the listener is called once, when the fourth character arrives; further presses append
                    // nothing.
                    if (lockView.listener != null && lockView.input.length() == 4) {
                        lockView.listener.onPinEntered(lockView.input.toString());
                    }
                }
                break;
            // Cancel is treated like release so the key never stays tinted when the gesture is
            // taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                key.setColor(context.getResources().getColor(R.color.color_fff1f1f9), false);
        }
        // Returning true consumes the gesture so this listener keeps receiving the UP or CANCEL
        // that restores the key color.
        return true;
    }
}
