/*
 * Adds an event to the device calendar. It first tries to write the event directly through the
 * calendar content provider. If that cannot be done, it opens the calendar app's insert screen
 * filled with the same fields. The result is true only when the direct write succeeded; launching
 * the screen, or failing to, returns false.
 */
package app.scan.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import java.util.TimeZone

/**
 * Adds a scanned calendar event. With the calendar permissions granted it writes the event into the
 * first calendar on the device; when there is none it opens the calendar app's "new event" screen
 * with the same fields.
 */
object CalendarHelper {

    @JvmStatic
    @JvmOverloads
    fun addEvent(
        context: Context, allDay: Boolean, title: String?, location: String?, description: String?,
        start: Long, end: Long?, timeZone: String? = null
    ): Boolean {
        // A missing end gives a zero-length event at start.
        val endTime = end ?: start
        // Without a zone, the device's default time zone id is stored.
        val zone = timeZone ?: TimeZone.getDefault().id
        // Uses the id of the first row the calendars query returns. It is null when the query
        // gives no cursor or no rows, or when the provider throws SecurityException because a
        // calendar permission is missing.
        val calendarId = try {
            context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
                null, null, null
            )?.use { if (it.moveToFirst()) it.getLong(0) else null }
        } catch (e: SecurityException) {
            null
        }
        if (calendarId != null) {
            val values = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.EVENT_LOCATION, location)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.DTSTART, start)
                put(CalendarContract.Events.DTEND, endTime)
                put(CalendarContract.Events.ALL_DAY, if (allDay) 1 else 0)
                put(CalendarContract.Events.EVENT_TIMEZONE, zone)
            }
            // A null URI from insert means no row was written, so the intent path runs instead.
            if (context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) != null) {
                return true
            }
        }
        // The intent carries no calendar id or time zone, so the calendar app chooses them.
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, title)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            .putExtra(CalendarContract.Events.DESCRIPTION, description)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            false
        } catch (e: Exception) {
            false
        }
    }
}
