/*
 * Drives the activity's tvCreate button from two fields: after each edit to the watched field,
 * afterTextChanged checks that the edit left non-blank text and that etPhoneNumber is not empty.
 * It then applies one of two color resources and the matching enabled state. Nothing is cached
 * between calls, so the current view contents alone decide the result.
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

public final class PhoneNumberTextWatcher implements TextWatcher
{
    public final CreateQRCodeViberWhatsAppActivity activity;

    public PhoneNumberTextWatcher(CreateQRCodeViberWhatsAppActivity createQRCodeViberWhatsAppActivity)
    {
        this.activity = createQRCodeViberWhatsAppActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The create button is enabled only when this field and the phone number field both hold text
        boolean flag = true;
        // The edit is measured after trimming, so an entry of only whitespace disables the button.
        if (StringsKt.trim((CharSequence) String.valueOf(editable)).toString().length() > 0)
        {
            AppCompatEditText phoneField = (GradientEditTextView)activity.findCachedView(R.id.etPhoneNumber);
            // A missing etPhoneNumber view makes this call throw, which stops the update before
            // tvCreate is touched.
            Intrinsics.checkNotNullExpressionValue(phoneField, "etPhoneNumber");
            CharSequence phoneNumber = phoneField.getText();
            // Only emptiness is tested here, with no trimming, so " " in the phone field is enough
            // to pass.
            if (phoneNumber != null && phoneNumber.length() != 0)
            {
                flag = false;
            }
        }

        // Example: edited text "hi" and phone "555" clear flag, so tvCreate gets the first color
        // and is enabled.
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
     * These callbacks are part of the TextWatcher contract and are left empty; all work happens
     * after the text changes.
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
