package app.util2;

import android.graphics.Paint;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.views.NumberLockView;

public class BackspaceClickListener implements View.OnClickListener {

    public final NumberLockView lockView;

    public BackspaceClickListener(NumberLockView lockView) {
        this.lockView = lockView;
    }

    @Override
    public void onClick(View v) {
        // With nothing entered the click is ignored; otherwise the last cell switches to a stroke
        // style and one character is removed.
        if (lockView.g.length() != 0) {
            NumberLockView.b cell = lockView.d.get(lockView.g.length() - 1);
            cell.a.setStyle(Paint.Style.STROKE);
            cell.invalidate();

            lockView.g.deleteCharAt(lockView.g.length() - 1);
            // The plain delete icon comes back only once g is empty.
            if (lockView.g.length() == 0) {
                lockView.e.setImageResource(R.drawable.icon_number_lock_delete);
            }
        }
    }
}
