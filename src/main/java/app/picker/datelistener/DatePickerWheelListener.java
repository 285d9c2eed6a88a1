/*
 * Reacts to a change on any wheel of a BaseDatePickerView. A year change is pushed to the day and
 * month wheels, and a month change to the day wheel. The current selection is then joined into a
 * year-month-day string, parsed with whichever format the picker allows, and passed to its date
 * listener.
 */
package app.picker.datelistener;

import java.text.ParseException;
import java.util.Date;

import app.picker.PickerUtils;
import qrcode.reader.views.picker.base.BaseDatePickerView;
import qrcode.reader.views.picker.wheel.WheelView;

/**
 * 日期滚轮选择监听器
 */

public final class DatePickerWheelListener implements WheelView.OnValueChangeListener {
    public final BaseDatePickerView pickerView;

    public DatePickerWheelListener(BaseDatePickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public final void onValueChanged(WheelView wheel, Object item, int position) {
        BaseDatePickerView picker = pickerView;
        String text = (String) item;
        // The month wheel's selection is turned into an int once and reused both for the day wheel
        // and for the reported month; with no month wheel the month is 1.
        int month = picker.monthWheelView == null ? 1 :
                PickerUtils.toInt(picker.monthWheelView.getSelectedMonth());

        // Wheels are told apart by view id, so the year and month wheels must carry the ids the
        // picker reports.
        if (wheel.getId() == picker.getYearWheelViewId()) {
            if (picker.dayWheelView != null) {
                picker.dayWheelView.setYear(picker.yearWheelView.getSelectedYear());
            }
            if (picker.monthWheelView != null) {
                picker.monthWheelView.setCurrentSelectedYear(picker.yearWheelView.getSelectedYear());
            }
        } else if (wheel.getId() == picker.getMonthWheelViewId()) {
            if (picker.dayWheelView != null) {
                picker.dayWheelView.setMonth(month);
            }
        }

        // Missing wheels fall back to year 1970, month 1 and day 1. Example: year Y, month 3 and
        // no day wheel give "Y-3-1".
        int selectedYear = picker.yearWheelView == null ? 1970 :
                picker.yearWheelView.getSelectedYear();
        int selectedMonth = picker.monthWheelView == null ? 1 :
                month;
        int selectedDay = picker.dayWheelView == null ? 1 :
                picker.dayWheelView.getSelectedDay();

        // Fields are joined without zero padding, so month 3 appears as "3" and not "03".
        String result = selectedYear + "-" + selectedMonth + "-" + selectedDay;

        if (picker.onDateSelectedListener != null) {
            Date date = null;
            try {
                // The primary format wins when both are allowed; if neither is, date stays null
                // and the listener is still called.
                if (picker.usePrimaryFormat()) {
                    date = picker.primaryDateFormat.parse(result);
                } else if (picker.useSecondaryFormat()) {
                    date = picker.secondaryDateFormat.parse(result);
                }
                picker.onDateSelectedListener.onDateSelected(picker, selectedYear, selectedMonth, selectedDay, date);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        }
    }
}
