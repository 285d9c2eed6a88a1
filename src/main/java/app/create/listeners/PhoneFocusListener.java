/*
 * Colors the 1dp stroke around llPhone on CreateQRCodeTxtActivity by focus: color_ff2f2dff while
 * the watched view has focus, color_ffe5e5ea otherwise.
 */
package app.create.listeners;

import android.view.View;

import app.util2.DisplayUtils;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeTxtActivity;
import qrcode.reader.views.gradient.GradientLinearLayout;

public final class PhoneFocusListener implements View.OnFocusChangeListener {

    public final CreateQRCodeTxtActivity activity;

    public PhoneFocusListener(CreateQRCodeTxtActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only the stroke color differs between the branches; the width is DisplayUtils.dp2px(1)
        // in both, so only the color changes with focus.
        if (hasFocus) {
            ((GradientLinearLayout)activity.findCachedView(R.id.llPhone)).setGradientStroke(DisplayUtils.dp2px(1), activity.getResources().getColor(R.color.color_ff2f2dff));
        } else {
            ((GradientLinearLayout)activity.findCachedView(R.id.llPhone)).setGradientStroke(DisplayUtils.dp2px(1), activity.getResources().getColor(R.color.color_ffe5e5ea));
        }
    }
}
