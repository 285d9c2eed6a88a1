package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodePROUrlActivity;

/**
 * Keeps tvCreate in step with this field: color_ff2f2dff and enabled when the text passed through
 * r.b0.r_2.T is non-empty, otherwise color_ffc8c9cd and disabled.
 */
public final class ProUrlTextWatcher implements TextWatcher {

    public final CreateQRCodePROUrlActivity activity;

    public ProUrlTextWatcher(CreateQRCodePROUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this field is checked, so the most recent edit decides the button state.
        if (!r.b0.r_2.T(String.valueOf(s)).toString().isEmpty()) {
            ((TextView)activity.findViewCached(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ff2f2dff));
            TextView tvCreate = (TextView)activity.findViewCached(R.id.tvCreate);
            r.w.b.n_2.d(tvCreate, "tvCreate");
            tvCreate.setEnabled(true);
        } else {
            ((TextView)activity.findViewCached(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ffc8c9cd));
            TextView tvCreate2 = (TextView)activity.findViewCached(R.id.tvCreate);
            r.w.b.n_2.d(tvCreate2, "tvCreate");
            tvCreate2.setEnabled(false);
        }
    }
}
