/*
 * Reformats the dialog's datePicker view with the activity's dateTimeFormat whenever a date and
 * time are picked.
 */
package app.create.listeners;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeCalendarActivity;
import qrcode.reader.views.datepicker.CustomDateTimePicker;

public final class CalendarDateTimePickerListener implements CustomDateTimePicker.DateSelectedListener {

    public final CreateQRCodeCalendarActivity activity;

    public final BottomSheetDialog dialog;

    public CalendarDateTimePickerListener(CreateQRCodeCalendarActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * The five arguments go unused; dateTimeFormat is the pattern CalendarCheckedChangeListener
     * uses for start and end values while all-day is off.
     */
    @Override
    public final void onDateSelected(int month, int dayOfMonth, int year, int hour, int minute) {
        ((CustomDateTimePicker) dialog.findViewById(R.id.datePicker)).formatDate(activity.dateTimeFormat);
    }
}
