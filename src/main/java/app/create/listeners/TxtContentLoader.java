/*
 * Fills etContent on CreateQRCodeTxtActivity with the clipboard text from BarcodeHelper and, when
 * there is any, puts the cursor after its last character.
 */
package app.create.listeners;

import app.scan.util.BarcodeHelper;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeTxtActivity;
import qrcode.reader.views.gradient.GradientEditTextView;

public final class TxtContentLoader implements Runnable {

    public final CreateQRCodeTxtActivity activity;

    public TxtContentLoader(CreateQRCodeTxtActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        GradientEditTextView etContent = (GradientEditTextView)activity.findCachedView(R.id.etContent);
        // The clipboard is read twice, once to set the text and once for its length; when it
        // returns null no selection is made.
        etContent.setText(BarcodeHelper.INSTANCE.getClipboardText(activity));
        String clipboardText = BarcodeHelper.INSTANCE.getClipboardText(activity);
        if (clipboardText != null) {
            ((GradientEditTextView)activity.findCachedView(R.id.etContent)).setSelection(clipboardText.length());
        }
    }
}
