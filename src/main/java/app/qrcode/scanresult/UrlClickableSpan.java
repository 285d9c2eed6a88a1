/*
 * Makes a span of text act as a link on the URL result screen. Tapping it calls the activity's
 * openUrl, and it is drawn underlined in a fixed colour resource.
 */
package app.qrcode.scanresult;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity;

public final class UrlClickableSpan extends ClickableSpan {
    public final ScanQRCodeProUrlResultActivity activity;

    public UrlClickableSpan(ScanQRCodeProUrlResultActivity scanQRCodeProUrlResultActivity) {
        this.activity = scanQRCodeProUrlResultActivity;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View view) {
        this.activity.openUrl();
    }

    @Override // android.text.style.CharacterStyle, android.text.style.ClickableSpan
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        // The colour is set after the call to super, so it replaces the default link colour that
        // the base class applies.
        textPaint.setColor(this.activity.getResources().getColor(R.color.color_ff2f2dff));
    }
}
