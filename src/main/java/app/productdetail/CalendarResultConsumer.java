/*
 * Receives the result of a calendar permission request and, when it is granted, passes the
 * activity's scanned event fields to CalendarHelper.addEvent.
 */
package app.productdetail;

import qrcode.reader.ui.scanResultA.AScanQRCodeCalendarResultActivity;

import app.scan.util.CalendarHelper;

import io.reactivex.functions.Consumer;

/**
 * Adds the scanned calendar event once both calendar permissions are granted. Otherwise it does
 * nothing.
 */
public final class CalendarResultConsumer implements Consumer<Boolean> {
    public final AScanQRCodeCalendarResultActivity activity;

    public CalendarResultConsumer(AScanQRCodeCalendarResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean granted) {
        // The Boolean is auto-unboxed, so a null result throws NullPointerException.
        if (granted) {
            Number startTime = activity.getStartTime();
            // A null start time skips the event entirely; the end time is passed as returned,
            // without a check.
            if (startTime != null) {
                long longValue = startTime.longValue();
                AScanQRCodeCalendarResultActivity activity = this.activity;
                // Boolean.TRUE.equals makes a null getAllDay() count as not all-day.
                CalendarHelper.addEvent(activity, Boolean.TRUE.equals(activity.getAllDay()), activity.getCalendarTitle(), activity.getLocation(), activity.getDescription(), longValue, activity.getEndTime());
            }
        }
    }
}
