/*
 * Sets the tvCreate button of CreateQRCodeTxtActivity from the text of the watched field, checked
 * again after every edit.
 */
package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeTxtActivity;

/**
 * Keeps tvCreate in step with this field: color_ff2f2dff and enabled when the text passed through
 * trim is non-empty, otherwise color_ffc8c9cd and disabled.
 */
public final class TxtInputWatcher implements TextWatcher {

    public final CreateQRCodeTxtActivity activity;

    public TxtInputWatcher(CreateQRCodeTxtActivity activity) {
        this.activity = activity;
    }

    /**
     * Unused; TextWatcher requires it, and all the work happens once the edit is applied in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input such as three spaces trims to empty and disables the button.
        // String.valueOf turns a null Editable into the text null, which counts as non-empty.
        if (!StringsKt.trim((CharSequence) String.valueOf(s)).toString().isEmpty()) {
            ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ff2f2dff));
            // Nothing is kept between calls; each edit recomputes both color and enabled state
            // from the current text alone.
            TextView tvCreate = (TextView)activity.findCachedView(R.id.tvCreate);
            Intrinsics.checkNotNullExpressionValue(tvCreate, "tvCreate");
            tvCreate.setEnabled(true);
        } else {
            ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ffc8c9cd));
            TextView tvCreate2 = (TextView)activity.findCachedView(R.id.tvCreate);
            Intrinsics.checkNotNullExpressionValue(tvCreate2, "tvCreate");
            tvCreate2.setEnabled(false);
        }
    }
}
