/*
 * Receives the picker's chosen year, month and day plus a parsed Date that may be null.
 */
package app.picker.callback;

import androidx.annotation.Nullable;

import java.util.Date;

import qrcode.reader.views.picker.base.BaseDatePickerView;

/**
 * 日期选择监听器
 * <p>
 */

public interface OnDateSelectedListener {
    void onDateSelected(BaseDatePickerView pickerView, int year, int month, int day, @Nullable Date date);
}
