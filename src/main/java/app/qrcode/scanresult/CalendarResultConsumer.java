/*
 * Receives the outcome of a runtime permission request and, when it is granted, adds a calendar
 * event through CalendarHelper. The event is built from the title, location, description, all-day
 * flag and time range stored on the activity.
 */
package app.qrcode.scanresult;

import app.scan.util.CalendarHelper;

import com.tbruyelle.rxpermissions2.Permission;
import io.reactivex.functions.Consumer;
import qrcode.reader.ui.scanResult.ScanQRCodeCalendarResultActivity;

public final class CalendarResultConsumer implements Consumer<Permission> {
    public final ScanQRCodeCalendarResultActivity activity;

    public CalendarResultConsumer(ScanQRCodeCalendarResultActivity scanQRCodeCalendarResultActivity) {
        this.activity = scanQRCodeCalendarResultActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Permission permission) {
        // A denied permission or a missing start time ends here silently. startTime is a Number,
        // so it is unboxed to long only after the null check, while endTime is passed as it is
        // stored.
        if (permission.granted) {
            Number number = this.activity.startTime;
            if (number != null) {
                long longValue = number.longValue();
                ScanQRCodeCalendarResultActivity scanQRCodeCalendarResultActivity = this.activity;
                CalendarHelper.addEvent(scanQRCodeCalendarResultActivity, scanQRCodeCalendarResultActivity.isAllDay, scanQRCodeCalendarResultActivity.calendarTitle, scanQRCodeCalendarResultActivity.calendarLocation, scanQRCodeCalendarResultActivity.calendarDescription, longValue, scanQRCodeCalendarResultActivity.endTime);
            }
        }
    }
}
