/*
 * Keeps the activity's tvCreate button in step with the form. Each edit to the watched field runs
 * afterTextChanged, which checks the edited text and the current etCode text, then recolors
 * tvCreate and enables or disables it. The watcher keeps only the activity reference, so the
 * button state is worked out again from the views on every edit.
 */
package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeViberWhatsAppActivity;
import qrcode.reader.views.gradient.GradientEditTextView;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CodeTextWatcher implements TextWatcher
{
    public final CreateQRCodeViberWhatsAppActivity activity;

    public CodeTextWatcher(CreateQRCodeViberWhatsAppActivity createQRCodeViberWhatsAppActivity)
    {
        this.activity = createQRCodeViberWhatsAppActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The create button is enabled only when this field and the code field both hold text
        boolean flag = true;
        // The edited text is trimmed before its length is measured, so a value of only spaces,
        // such as "   ", counts as empty.
        if (StringsKt.trim((CharSequence) String.valueOf(editable)).toString().length() > 0)
        {
            AppCompatEditText codeField = (GradientEditTextView)activity.findCachedView(R.id.etCode);
            // Throws at once if the activity returns no view for etCode, instead of treating that
            // field as empty.
            Intrinsics.checkNotNullExpressionValue(codeField, "etCode");
            CharSequence code = codeField.getText();
            // The etCode text is not trimmed, so a single space there still counts as filled.
            if (code != null && code.length() != 0)
            {
                flag = false;
            }
        }

        // Example: edited text "abc" with etCode empty leaves flag true, so tvCreate gets the
        // second color and is disabled.
        if (!flag)
        {
            ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ff2f2dff));
            TextView view = (TextView)activity.findCachedView(R.id.tvCreate);
            Intrinsics.checkNotNullExpressionValue(view, "tvCreate");
            view.setEnabled(true);
            return;
        }
        else
        {
            ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ffc8c9cd));
            TextView view = (TextView)activity.findCachedView(R.id.tvCreate);
            Intrinsics.checkNotNullExpressionValue(view, "tvCreate");
            view.setEnabled(false);
            return;
        }
    }

    /**
     * Only afterTextChanged reacts to edits; the two callbacks below are required by TextWatcher
     * and do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
