/*
 * Gates the wifi form's tvCreate button on the watched field and etPassword both holding text. On
 * every edit, afterTextChanged trims and measures the edited text, reads the password view through
 * null checks, and then applies the enabled color and state or the disabled ones. Because
 * etPassword is read with null checks, a missing view disables the button rather than raising an
 * exception.
 */
package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeWifiActivity;
import qrcode.reader.views.gradient.GradientEditTextView;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WifiPasswordTextWatcher implements TextWatcher
{
    public final CreateQRCodeWifiActivity activity;

    public WifiPasswordTextWatcher(CreateQRCodeWifiActivity createQRCodeWifiActivity)
    {
        activity = createQRCodeWifiActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The create button is enabled only when this field and the password field both hold text
        boolean flag = true;
        // The edited value counts only if trimming leaves something, so "  " is treated as empty.
        if (StringsKt.trim((CharSequence) String.valueOf(editable)).toString().length() > 0)
        {
            AppCompatEditText passwordField = (GradientEditTextView)activity.findCachedView(R.id.etPassword);
            Editable password;
            CharSequence passwordText;
            // Either a missing etPassword view or a null Editable gives passwordText null, which
            // counts as no password.
            if (passwordField != null && (password = passwordField.getText()) != null)
            {
                passwordText = password.toString();
            }
            else
            {
                passwordText = null;
            }
            // The password text is not trimmed, so a password made only of spaces still counts as
            // present.
            if (passwordText != null && passwordText.length() != 0)
            {
                flag = false;
            }
        }

        // Example: watched text "Net" with password "" keeps flag true, so tvCreate is grayed and
        // disabled.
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
     * Empty TextWatcher callbacks; only afterTextChanged updates the button.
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
