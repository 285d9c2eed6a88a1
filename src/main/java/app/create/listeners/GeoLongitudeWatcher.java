/*
 * Updates the tvCreate button of CreateQRCodeGeoActivity after each edit of the watched field,
 * testing both that field's trimmed text and etLongitude.
 */
package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeGeoActivity;
import qrcode.reader.views.gradient.GradientEditTextView;

public final class GeoLongitudeWatcher implements TextWatcher {

    public final CreateQRCodeGeoActivity activity;

    public GeoLongitudeWatcher(CreateQRCodeGeoActivity activity) {
        this.activity = activity;
    }

    /**
     * Unused; TextWatcher requires it, and only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Create is enabled only when both coordinates are filled in
        if (!StringsKt.trim((CharSequence) String.valueOf(s)).toString().isEmpty()) {
            // etLongitude is tested by raw length only, not through trim like the edited
            // text.
            GradientEditTextView etLongitude = (GradientEditTextView)activity.findCachedView(R.id.etLongitude);
            // Throws NullPointerException if the activity has no etLongitude view.
            Intrinsics.checkNotNullExpressionValue(etLongitude, "etLongitude");
            Editable longituteText = etLongitude.getText();
            // For example, edited text 12.7 with etLongitude holding a single space enables the
            // button, while edited text 12.7 with an empty etLongitude falls through to the
            // disabled state below.
            if (!(longituteText == null || longituteText.length() == 0)) {
                ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ff2f2dff));
                TextView tvCreate = (TextView)activity.findCachedView(R.id.tvCreate);
                Intrinsics.checkNotNullExpressionValue(tvCreate, "tvCreate");
                tvCreate.setEnabled(true);
                // Returning here skips the disable block, which is shared by both failing cases:
                // empty trimmed text and empty etLongitude.
                return;
            }
        }
        ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ffc8c9cd));
        // Reached as well when etLongitude's getText returns null.
        TextView tvCreate2 = (TextView)activity.findCachedView(R.id.tvCreate);
        Intrinsics.checkNotNullExpressionValue(tvCreate2, "tvCreate");
        tvCreate2.setEnabled(false);
    }
}
