/*
 * Handles a backspace press on the row of PwdTextView cells in a VerificationCodeView by clearing
 * the last filled cell, restyling the cells and notifying the view's input listener.
 */
package app.keyboard.connection;

import android.view.KeyEvent;
import android.view.View;

import qrcode.reader.views.code.PwdTextView;
import qrcode.reader.views.code.VerificationCodeView;

public class BackspaceKeyListener implements View.OnKeyListener {
    public final VerificationCodeView codeView;

    public BackspaceKeyListener(VerificationCodeView view) {
        codeView = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of DEL is acted on, and it is consumed even when every cell is
        // already empty; other keys pass through by returning false.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int length = codeView.textViews.length;
            // Scans from the last cell backward, so the rightmost cell that is non-blank after
            // trimming is the one cleared.
            while (--length >= 0) {
                PwdTextView editText = codeView.textViews[length];
                if (!editText.getText().toString().trim().equals("")) {
                    if (codeView.pwdMode) {
                        editText.showPwd = false;
                        editText.invalidate();
                    }
                    editText.setText("");
                    // The cleared cell gets the focus background, and the cell after it, if there
                    // is one, goes back to the normal background.
                    editText.setBackgroundDrawable(codeView.focusBackground);
                    if (length < codeView.codeCount - 1)
                        codeView.textViews[length + 1].setBackgroundDrawable(codeView.normalBackground);
                    if (codeView.inputListener != null)
                        codeView.inputListener.onDelete();
                    break;
                }
            }
            return true;
        }
        return false;
    }
}
