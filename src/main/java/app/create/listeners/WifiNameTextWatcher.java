/*
 * Enables the wifi form's tvCreate button only when the watched field and etWifiName both have
 * content. Each call to afterTextChanged reads the just-edited text and the network name view,
 * then sets tvCreate's color and enabled state. The network name view is read with null checks, so
 * a missing view or missing text disables the button instead of throwing.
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

public final class WifiNameTextWatcher implements TextWatcher
{
    public final CreateQRCodeWifiActivity activity;

    public WifiNameTextWatcher(CreateQRCodeWifiActivity createQRCodeWifiActivity)
    {
        activity = createQRCodeWifiActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // The create button is enabled only when this field and the network name field both hold text
        boolean flag = true;
        // Trimming means an edit of only spaces fails this test and keeps the button disabled.
        if (StringsKt.trim((CharSequence) String.valueOf(editable)).toString().length() > 0)
        {
            AppCompatEditText nameField = (GradientEditTextView)activity.findCachedView(R.id.etWifiName);
            Editable name;
            CharSequence nameText;
            // A null view or a null Editable both lead to nameText being null, which the next test
            // treats like an empty name.
            if (nameField != null && (name = nameField.getText()) != null)
            {
                nameText = name.toString();
            }
            else
            {
                nameText = null;
            }
            // Example: watched text "pw" and name "Home" pass both tests and clear flag; name ""
            // keeps flag true.
            if (nameText != null && nameText.length() != 0)
            {
                flag = false;
            }
        }
        // The color and the enabled flag always change together, in both branches.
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
     * Required by TextWatcher; no action is taken before or during the change.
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
