/*
 * Five weighted NumberPickers for year, month, day, hour and minute. A wheel change and setDate
 * both run onWheelChanged, which trims the day wheel to the month's length and reports all five
 * values. Unlike CustomDatePicker, there is no maximum date. The constructor selects the current
 * minute before any listener exists, so that first value is never reported.
 */
package qrcode.reader.views.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A date and time wheel (year, month 1-12, day, hour 0-23, minute) for the timed start and end of
 * a calendar event. Every change is reported to the listener.
 */
public class CustomDateTimePicker extends LinearLayout {

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day, int hour, int minute);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private DateSelectedListener onDateSelectedListener;

    public CustomDateTimePicker(Context context) {
        this(context, null);
    }

    public CustomDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(1900, 2100);
        monthPicker = addPicker(1, 12);
        dayPicker = addPicker(1, 31);
        hourPicker = addPicker(0, 23);
        // The minute wheel counts 0-59, in single-minute steps.
        minutePicker = addPicker(0, 59);
        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    private NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> onWheelChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * Only the day range depends on other wheels; the hour and minute ranges never change.
     */
    private void onWheelChanged() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // For example, 2023 with month 2 gives 28, and a selected day 30 drops to 28.
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(),
                    hourPicker.getValue(), minutePicker.getValue());
        }
    }

    /** month is 1-12, hour 0-23. */
    public void setDate(int year, int month, int day, int hour, int minute) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // The day maximum is set for the new month before the day itself, so day 31 is not cut by
        // the previous month's shorter range.
        dayPicker.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(day);
        // The hour is meant as HOUR_OF_DAY, 0-23, with no AM/PM wheel.
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        onWheelChanged();
    }

    public String formatDate(DateFormat format) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops seconds and milliseconds, so the formatted time is on the whole minute in
        // the default time zone.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue(), minutePicker.getValue());
        return format.format(calendar.getTime());
    }

    public DateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    public void setOnDateSelectedListener(DateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }
}
