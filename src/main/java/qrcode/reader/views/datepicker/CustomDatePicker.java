/*
 * Three weighted NumberPickers for year, month and day. A wheel change, setSelectedDate and
 * setMaxDate all go through onWheelChanged. It trims the day wheel to the month's length, pulls a
 * date past maxDate back to maxDate, and reports the result. The constructor selects today before
 * any listener can be set, so that first date is never reported. Subclasses can reuse addPicker,
 * onWheelChanged and getSelectedCalendar.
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
 * A date wheel of three pickers (year, month 1-12, day), used by the birthday and all-day date
 * sheets. Every change is reported to the listener; a maximum date caps the three wheels.
 */
public class CustomDatePicker extends LinearLayout {

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    protected final NumberPicker yearPicker;
    protected final NumberPicker monthPicker;
    protected final NumberPicker dayPicker;
    /**
     * Long.MAX_VALUE means no limit; only that exact value skips the clamp.
     */
    private long maxDate = Long.MAX_VALUE;
    private DateSelectedListener onDateSelectedListener;

    public CustomDatePicker(Context context) {
        this(context, null);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(1900, 2100);
        monthPicker = addPicker(1, 12);
        dayPicker = addPicker(1, 31);
        Calendar today = Calendar.getInstance();
        setSelectedDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    protected NumberPicker addPicker(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps each picker's inner text field from taking focus.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> onWheelChanged());
        // A width of 0 with weight 1 gives each wheel an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /** Keeps the day within the month and the date at or before the maximum, then reports it. */
    protected void onWheelChanged() {
        Calendar month = Calendar.getInstance();
        // Clearing first drops the current time fields, so only the year and month decide the
        // month length; for example, February 2024 gives 29.
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // NumberPicker pulls its value down to a lower maximum, so day 31 becomes 30 when the
        // month moves to April.
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The selected day counts from local midnight. For example, if maxDate is today at 15:00,
        // today passes the check and tomorrow is pulled back to today.
        if (maxDate != Long.MAX_VALUE && getSelectedCalendar().getTimeInMillis() > maxDate) {
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(maxDate);
            yearPicker.setValue(max.get(Calendar.YEAR));
            monthPicker.setValue(max.get(Calendar.MONTH) + 1);
            // The day range is set from the maximum's own month before its day is applied.
            dayPicker.setMaxValue(max.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setValue(max.get(Calendar.DAY_OF_MONTH));
        }
        notifySelected();
    }

    protected void notifySelected() {
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        }
    }

    /** The latest date that can be picked, in milliseconds. */
    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(maxDate);
        // Only the year wheel gets a new maximum; months and days past the limit are handled by
        // the clamp in onWheelChanged.
        yearPicker.setMaxValue(max.get(Calendar.YEAR));
        onWheelChanged();
    }

    /** month is 1-12. */
    public void setSelectedDate(int year, int month, int day) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // The day maximum is set for the new month before the day itself, so day 31 is not cut by
        // the previous month's shorter range.
        dayPicker.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(day);
        onWheelChanged();
    }

    protected Calendar getSelectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month wheel counts 1-12 and Calendar counts 0-11, hence the minus one.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return calendar;
    }

    public String formatSelectedDate(DateFormat format) {
        return format.format(getSelectedCalendar().getTime());
    }

    public String formatDate(DateFormat format) {
        // Same result as formatSelectedDate.
        return formatSelectedDate(format);
    }

    public DateSelectedListener getOnDateSelectedListener() {
        return onDateSelectedListener;
    }

    public void setOnDateSelectedListener(DateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }
}
