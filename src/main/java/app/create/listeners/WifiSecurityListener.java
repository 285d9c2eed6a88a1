/*
 * Turns the wifi form's radio group selection into the activity's encryption value. When the
 * checked button changes, the label of the newly checked button among radioNone, radioWep and
 * radioWpa is copied into activity.encryption. Any other id clears the value to null.
 */
package app.create.listeners;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeWifiActivity;
import kotlin.jvm.internal.Intrinsics;

public final class WifiSecurityListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{
    public final CreateQRCodeWifiActivity activity;

    public WifiSecurityListener(CreateQRCodeWifiActivity createQRCodeWifiActivity)
    {
        activity = createQRCodeWifiActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        // The label of the checked button becomes the selected encryption type
        String encryption;
        // The stored value is the button's displayed text, not its id, so changing a label in the
        // layout or translations changes what is stored.
        switch (i)
        {
        case R.id.radioNone:
        {
            RadioButton button = (RadioButton)activity.findCachedView(R.id.radioNone);
            // Each branch re-reads its button from the activity and throws if that view is
            // missing.
            Intrinsics.checkNotNullExpressionValue(button, "radioNone");
            encryption = button.getText().toString();
            break;
        }
        case R.id.radioWep:
        {
            RadioButton button = (RadioButton)activity.findCachedView(R.id.radioWep);
            Intrinsics.checkNotNullExpressionValue(button, "radioWep");
            encryption = button.getText().toString();
            break;
        }
        case R.id.radioWpa:
        {
            RadioButton button = (RadioButton)activity.findCachedView(R.id.radioWpa);
            Intrinsics.checkNotNullExpressionValue(button, "radioWpa");
            encryption = button.getText().toString();
            break;
        }
        // RadioGroup reports -1 when the selection is cleared; that case and any unknown id end up
        // here.
        default:
            encryption = null;
            break;
        }
        // Written on every callback, so the field always reflects the latest selection, including
        // null.
        activity.encryption = encryption;
    }
}
