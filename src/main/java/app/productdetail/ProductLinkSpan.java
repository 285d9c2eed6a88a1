/*
 * Clickable text span on the URL result screen that opens the activity's URL in a browser when
 * tapped and draws its text underlined in the color_ff2f2dff color.
 */
package app.productdetail;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResultA.AScanQRCodeProUrlResultActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProductLinkSpan extends ClickableSpan {
    public final AScanQRCodeProUrlResultActivity activity;

    public ProductLinkSpan(AScanQRCodeProUrlResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Throws if the widget is null.
        Intrinsics.checkNotNullParameter(view, "widget");
        this.activity.openUrlInBrowser();
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "ds");
        // The super call applies the default link styling first; the two setters after it override
        // its underline and color.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        textPaint.setColor(this.activity.getResources().getColor(R.color.color_ff2f2dff));
    }
}
