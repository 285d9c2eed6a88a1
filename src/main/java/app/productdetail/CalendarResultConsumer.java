package app.productdetail;

import qrcode.reader.ui.scanResultA.AScanQRCodeCalendarResultActivity;

import app.scan.util.CalendarHelper;

/**
 * Adds the scanned calendar event once the permission result arrives with b set. Otherwise it does
 * nothing.
 */
public final class CalendarResultConsumer<T> implements p.b.d0.e.g_2 {
    public final AScanQRCodeCalendarResultActivity activity;

    public CalendarResultConsumer(AScanQRCodeCalendarResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        j.v.a.e permission = (j.v.a.e) value;
        if (permission.b) {
            Number startTime = activity.startTime;
            // No event is added without a start time. endTime is passed through unchecked.
            if (startTime != null) {
                long longValue = startTime.longValue();
                CalendarHelper calendarHelper = CalendarHelper.instance;
                AScanQRCodeCalendarResultActivity activity = this.activity;
                CalendarHelper.addEvent$default(calendarHelper, activity, activity.allDay, activity.calendarTitle, activity.location, activity.description, longValue, activity.endTime, null, 128);
            }
        }
    }
}
