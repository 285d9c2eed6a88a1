/*
 * Handles the all-day switch: it stores the new state in allDay and converts any non-empty start
 * and end values between dateTimeFormat and dateFormat, showing each result in etStart or etEnd.
 * Switching on parses with dateTimeFormat and formats with dateFormat; switching off does the
 * reverse.
 */
package app.create.listeners;

import android.widget.CompoundButton;

import java.text.ParseException;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeCalendarActivity;
import qrcode.reader.views.create.CustomCreateTitleEditView;

public final class CalendarCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final CreateQRCodeCalendarActivity activity;

    public CalendarCheckedChangeListener(CreateQRCodeCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            // Set before any parsing, so allDay keeps the new state even if a conversion below
            // throws.
            activity.allDay = isChecked;
            if (!(activity.startValue == null || activity.startValue.length() == 0)) {
                if (isChecked) {
                    activity.startValue = activity.dateFormat.format(activity.dateTimeFormat.parse(activity.startValue));
                } else {
                    activity.startValue = activity.dateTimeFormat.format(activity.dateFormat.parse(activity.startValue));
                }
                // the converted value is kept, so the next switch parses it in its new format
                ((CustomCreateTitleEditView) activity.findCachedView(R.id.etStart)).setEditText(activity.startValue);
            }
            // If this parse fails, the start value has already been converted and shown.
            if (!(activity.endValue == null || activity.endValue.length() == 0)) {
                if (isChecked) {
                    activity.endValue = activity.dateFormat.format(activity.dateTimeFormat.parse(activity.endValue));
                } else {
                    activity.endValue = activity.dateTimeFormat.format(activity.dateFormat.parse(activity.endValue));
                }
                // the converted value is kept, so the next switch parses it in its new format
                ((CustomCreateTitleEditView) activity.findCachedView(R.id.etEnd)).setEditText(activity.endValue);
            }
        } catch (ParseException e) {
            // A value not matching the expected pattern ends here, and the ParseException leaves
            // the listener unchecked.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast throws the original exception object; the return type only lets callers
        // write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
