/*
 * Reformats the dialog's datePickerView with the activity's dateFormat whenever a date is picked.
 */
package app.create.listeners;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeCalendarActivity;
import qrcode.reader.views.datepicker.CustomDatePicker;

public final class CalendarDatePickerListener implements CustomDatePicker.DateSelectedListener {

    public final CreateQRCodeCalendarActivity activity;

    public final BottomSheetDialog dialog;

    public CalendarDatePickerListener(CreateQRCodeCalendarActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The arguments go unused; dateFormat is the pattern CalendarCheckedChangeListener uses for
     * start and end values while all-day is on. The view is looked up in the dialog on every call.
     */
    @Override
    public final void onDateSelected(int year, int month, int day) {
        ((CustomDatePicker) dialog.findViewById(R.id.datePickerView)).formatDate(activity.dateFormat);
    }
}
