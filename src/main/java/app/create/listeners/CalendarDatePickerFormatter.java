/*
 * When a date is picked, formats the dialog's datePickerView with a fresh yyyyMMdd pattern.
 */
package app.create.listeners;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.views.datepicker.CustomDatePicker;

public final class CalendarDatePickerFormatter implements CustomDatePicker.DateSelectedListener {

    public final BottomSheetDialog dialog;

    public CalendarDatePickerFormatter(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The picked values are ignored; Locale.US keeps Western digits whatever the device locale,
     * giving eight digits: year, month, day.
     */
    @Override
    public final void onDateSelected(int month, int dayOfMonth, int year) {
        ((CustomDatePicker) dialog.findViewById(R.id.datePickerView)).formatDate(new SimpleDateFormat("yyyyMMdd", Locale.US));
    }
}
