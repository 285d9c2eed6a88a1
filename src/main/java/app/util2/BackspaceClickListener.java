/*
 * Deletes the last digit of a NumberLockView's input on click and outlines its cell again.
 */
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
        // Nothing happens on empty input; the cell is reset before the delete, while length minus
        // one still points at the last digit, e.g. with input "123" cell 2 is cleared.
        if (lockView.input.length() != 0) {
            NumberLockView.CircleView cell = lockView.cells.get(lockView.input.length() - 1);
            cell.paint.setStyle(Paint.Style.STROKE);
            cell.invalidate();

            lockView.input.deleteCharAt(lockView.input.length() - 1);
            // The plain delete icon comes back only once the input is empty.
            if (lockView.input.length() == 0) {
                lockView.deleteView.setImageResource(R.drawable.icon_number_lock_delete);
            }
        }
    }
}
