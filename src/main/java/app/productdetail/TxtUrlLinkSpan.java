/*
 * Clickable span on the text result screen. When tapped, it logs a urlLink_clk event with the
 * scan's source, type and format, then opens the URL shown in the bound TextView. It draws its
 * text underlined in color_ff2f2dff.
 */
package app.productdetail;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity;

import app.analytics.EventTracker;
import kotlin.jvm.internal.Intrinsics;

public final class TxtUrlLinkSpan extends ClickableSpan {
    public final ScanQRCodeTxtResultActivity activity;
    public final TextView textView;

    public TxtUrlLinkSpan(ScanQRCodeTxtResultActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "widget");
        // The URL is read from the TextView at click time, so it reflects the text shown then, not
        // when the span was created.
        String url = this.textView.getText().toString();
        EventTracker eventTracker = EventTracker.instance;
        ScanQRCodeTxtResultActivity activity = this.activity;
        String source = activity.getSource();
        // A null source is logged as history.
        if (source == null) {
            source = "history";
        }
        String qrType = activity.getTypeName();
        BarcodeFormat barcodeFormat = activity.getScanFormat();
        // A null scan format is logged as null; the same URL fills both of the last two arguments.
        eventTracker.logEventWithCode("urlLink_clk", source, qrType, barcodeFormat != null ? barcodeFormat.name() : null, url, url);
        // Logging comes before opening, and TRUE is passed as the second argument to openUrl.
        this.activity.openUrl(url, Boolean.TRUE);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "ds");
        // The underline and color set after the super call override the default link styling.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(true);
        textPaint.setColor(this.activity.getResources().getColor(R.color.color_ff2f2dff));
    }
}
