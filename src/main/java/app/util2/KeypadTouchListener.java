package app.util2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.views.NumberLockView;

public class KeypadTouchListener implements View.OnTouchListener {

    public final NumberLockView lockView;

    public final NumberLockView.b key;

    public final Context context;

    public final TextView label;

    public KeypadTouchListener(NumberLockView lockView, NumberLockView.b key, Context context, TextView label) {
        this.lockView = lockView;
        this.key = key;
        this.context = context;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event consumes the touch, so the view's own click handling
        // never sees it.
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                key.a(context.getResources().getColor(R.color.color_ffcdcde6), false);

                // the code holds at most four digits
                if (lockView.g.length() < 4) {
                    lockView.g.append(label.getText());
                    // Colors the cell at index length minus one, e.g. the third digit colors cell
                    // 2 of d.
                    lockView.d.get(lockView.g.length() - 1).a(context.getResources().getColor(R.color.color_ff2f2dff), false);

                    lockView.e.setImageResource(R.drawable.icon_number_lock_delete_click);

                    // m is called once, when the fourth character arrives; further presses append
                    // nothing.
                    if (lockView.m != null && lockView.g.length() == 4) {
                        lockView.m.a(lockView.g.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL and UP both put the key back to its resting color.
                key.a(context.getResources().getColor(R.color.color_fff1f1f9), false);
        }
        return true;
    }
}
