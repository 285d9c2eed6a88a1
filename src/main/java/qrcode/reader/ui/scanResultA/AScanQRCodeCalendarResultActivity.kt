/*
 * Shows a calendar event that was scanned or created. bindIntent copies the title, location, start
 * and end millis, all-day flag, description and create flag from the intent into fields, then
 * fills the views. showsTime decides whether start and end are shown with a time of day or as a
 * date only. The filled views are then read back to build the share text and, for created codes,
 * the event date stamps, so those steps must come after the views are filled. The QR bitmap
 * arrives separately through showQRCode, and the save and share buttons need it.
 */
package qrcode.reader.ui.scanResultA

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.productdetail.CalendarResultConsumer
import com.tbruyelle.rxpermissions2.RxPermissions
import lib.ui.setup.Bootstrap
import app.typeutil.clickWithTrigger
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientTextView

class AScanQRCodeCalendarResultActivity : BaseScanResultActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_calendar_result
    }

    /**
     * Formats millis in the device's default time zone with English month names: full month, day,
     * comma, four-digit year, comma, then 12-hour time with an AM/PM marker, with no space after
     * the commas. When isCreate is set, it also parses tvStart and tvEnd back.
     */
    val dateTimeFormat = SimpleDateFormat("MMMM d,yyyy,h:mm a", Locale.ENGLISH)

    var calendarTitle: String? = null
    var location: String? = null
    var startTime : Long? = null
    var endTime: Long? = null
    /**
     * Nullable because a null intent leaves it null; showsTime treats only true as all-day.
     */
    var allDay: Boolean? = false
    var description: String? = null
    /**
     * Set from the isCreate extra; only true shows the QR panel and runs the date-stamp block at
     * the end of bindIntent.
     */
    private var isCreate : Boolean? = false

    /**
     * Set only by showQRCode; the save and share taps do nothing while it is null.
     */
    private var qrBitmap: Bitmap? = null

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap)
    }

    /**
     * Date-only pattern in the default zone. It is used when start is 0 or missing, and it parses
     * shown dates back for created codes. Because that parse uses the same pattern as the display,
     * the day shown is the day stamped.
     */
    private var dateFormat4 = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)
    // All-day dates are stored as UTC midnight, so they are shown in UTC.
    private val allDayDateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Reads every extra first, then sets up clicks and fills the views. It runs again on each new
     * intent, so listeners are set anew and any extra missing from the new intent falls back to
     * its default.
     */
    fun bindIntent(it: Intent?) {
        calendarTitle = it?.getStringExtra("calendar_title")
        location = it?.getStringExtra("calendar_location")
        // A missing extra gives 0, the epoch, which is shown as a date only. Otherwise the display
        // format follows the all-day extra, not the start value.
        startTime = it?.getLongExtra("calendar_start", 0)
        endTime = it?.getLongExtra("calendar_end", 0)
        allDay = it?.getBooleanExtra("calendar_is_all_day", false)
        description = it?.getStringExtra("calendar_desc")
        isCreate = it?.getBooleanExtra("isCreate", false)

        // Members open the customizer with the scanned content, and nothing happens if scanContent
        // is null; others go to the PRO screen with the myCodesCus tag.
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(
                        this,
                        it,
                        insertId = insertId,
                        createEntity = createEntity
                    )
                }
            } else {
                PROActivity.start(
                    this, "myCodesCus"
                )
            }
        }

        findViewById<TextView>(R.id.tvTopTitle)?.text = getString(R.string.calendar)
        // The start and end headings are upper-cased, and these exact texts are copied into the
        // share text.
        findViewById<TextView>(R.id.tvStartTitle)?.text = getString(R.string.start)
            .toUpperCase()
        findViewById<TextView>(R.id.tvEndTitle)?.text = getString(R.string.end)
            .toUpperCase()

        findViewById<CustomTitleTextView>(R.id.clCalendarTitle)?.setContentText(
            calendarTitle
        )
        // The location row is hidden when the location is null or empty.
        findViewById<CustomTitleTextView>(R.id.clCalendarLocation)?.isVisible =
            location.isNullOrEmpty().not()
        findViewById<CustomTitleTextView>(R.id.clCalendarLocation)?.setContentText(
            location
        )

        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        // A timed event is shown with its time of day. All-day events show the date only, in
        // UTC; a missing extra (0) shows the date only.
        if (showsTime()) {
            findViewById<TextView>(R.id.tvStart).text =
                dateTimeFormat.format(startTime)
            findViewById<TextView>(R.id.tvEnd).text =
                dateTimeFormat.format(endTime)
        } else {
            // For example, with allDay false and startTime 0, both start and end use the
            // default-zone date-only format.
            val dayFormat = if (allDay == true) allDayDateFormat else dateFormat4
            findViewById<TextView>(R.id.tvStart).text =
                dayFormat.format(startTime)
            findViewById<TextView>(R.id.tvEnd).text =
                dayFormat.format(endTime)
        }
        findViewById<CustomTitleTextView>(R.id.clDescription).apply {
            visibility =
                if (description.isNullOrEmpty().not()) View.VISIBLE else View.GONE
        }
        findViewById<CustomTitleTextView>(R.id.clDescription).setContentText(description)

        findViewById<GradientTextView>(R.id.tvSend).text =
            getString(R.string.open_with_calendar)
        findViewById<GradientTextView>(R.id.tvSend).clickWithTrigger {
            // Asks for calendar read and write permission on every tap; the grant result is handed
            // to CalendarResultConsumer.
            RxPermissions(this).request(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            ).subscribe(CalendarResultConsumer(this))
        }

        val descriptionView = findViewById<CustomTitleTextView>(R.id.clDescription)
        // Passes the description row's current text, the copy icon, and the row's image view, text
        // view and text view id to the helper.
        bindAdLabel(
            descriptionView?.getContentString(),
            R.drawable.icon_copy_result,
            descriptionView?.getImageView(),
            descriptionView?.getTextContentView(),
            descriptionView?.getTextContentViewId()
        )
        // Tapping the description copies its current text along with the source and scan format,
        // then plays a key-press haptic.
        findViewById<CustomTitleTextView>(R.id.clDescription).mClickListener = {
            ShareUtils.copyText(
                this@AScanQRCodeCalendarResultActivity,
                findViewById<CustomTitleTextView>(R.id.clDescription)?.getContentString(),
                source,
                QRCodeType.CALENDAR.name,
                scanFormat
            )
            findViewById<CustomTitleTextView>(R.id.clDescription)
                ?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        // Ten placeholders matched in order by args: a heading and a value for the title,
        // location, start, end and description, one pair per line.
        val format =
            "%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s"
        val args = arrayOf<Any?>(
            findViewById<CustomTitleTextView>(R.id.clCalendarTitle).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.clCalendarTitle).getContentString(),
            findViewById<CustomTitleTextView>(R.id.clCalendarLocation).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.clCalendarLocation).getContentString(),
            findViewById<TextView>(R.id.tvStartTitle).text?.toString(),
            findViewById<TextView>(R.id.tvStart).text?.toString(),
            findViewById<TextView>(R.id.tvEndTitle).text?.toString(),
            findViewById<TextView>(R.id.tvEnd).text?.toString(),
            findViewById<CustomTitleTextView>(R.id.clDescription).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.clDescription).getContentString(),
        )
        // Built once from the view texts at this point, so view changes made later do not reach
        // it.
        val shareContent: String? =
            String.format(format, *args)
        // The more menu is set up only when source is not myCodes. Its three actions copy the
        // text, share it, or open AShowCodeActivity with the raw scanned content.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.apply {
                clickWithTrigger {
                    DialogUtils.showScanResultMoreDialog(
                        this@AScanQRCodeCalendarResultActivity,
                        shareContent ?: "",
                        {
                            ShareUtils.copyText(
                                this@AScanQRCodeCalendarResultActivity,
                                shareContent,
                                source,
                                QRCodeType.CALENDAR.name,
                                scanFormat
                            )
                        },
                        {
                            val title = getString(R.string.share)
                            ShareUtils.shareText(
                                this@AScanQRCodeCalendarResultActivity,
                                title,
                                shareContent ?: "",
                                source,
                                QRCodeType.CALENDAR.name,
                                scanFormat
                            )
                        },
                        {
                            AShowCodeActivity.start(
                                this@AScanQRCodeCalendarResultActivity,
                                scanContent,
                                scanFormat,
                                source,
                                QRCodeType.CALENDAR.name,
                                true
                            )
                        }
                    )
                }
            }
        }

        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let {
                saveImage(
                    this,
                    it,
                    scanContent,
                    QRCodeType.CALENDAR.name,
                    scanFormat
                )
            }
        }

        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let { shareBitmap(it) }
        }
        if (isCreate == true) {
            findViewById<GradientConstraintLayout>(R.id.clQRCode).visibility = View.VISIBLE
            // sdf gives a default-zone date-time stamp with a literal T between date and time;
            // sdf2 gives the date only.
            val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH)
            val sdf2 = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            // Uses the same showsTime test that filled tvStart, so each text is parsed with the
            // pattern it was written in.
            val startStr = if (showsTime()) {
                sdf.format(dateTimeFormat.parse(findViewById<TextView>(R.id.tvStart).text.toString()))
            } else {
                sdf2.format(dateFormat4.parse(findViewById<TextView>(R.id.tvStart).text.toString()))
            }
            // Same choice for the end text; it follows start's test, not anything about endTime.
            val endStr = if (showsTime()) {
                sdf.format(dateTimeFormat.parse(findViewById<TextView>(R.id.tvEnd).text.toString()))
            } else {
                sdf2.format(dateFormat4.parse(findViewById<TextView>(R.id.tvEnd).text.toString()))
            }
            // iCalendar text of the event; it is built but not used further
            val contents = String.format(
                "%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s",
                "BEGIN:VCALENDAR",
                "VERSION:2.0",
                "BEGIN:VEVENT",
                "SUMMARY:" + findViewById<CustomTitleTextView>(R.id.clCalendarTitle)?.getContentString(),
                "DESCRIPTION:" + findViewById<CustomTitleTextView>(R.id.clDescription)?.getContentString(),
                "DTSTART:$startStr",
                "DTEND:$endStr",
                "END:VEVENT",
                "END:VCALENDAR"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindIntent runs after super.onCreate and Bootstrap.init because it looks up views and
        // reads the launch intent.
        Bootstrap.init(this)
        bindIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Rebinds from the new intent; every field is overwritten, not merged with the earlier
        // values.
        bindIntent(intent)
    }

    /**
     * True only for an event that is not all-day and whose start is non-null and non-zero. endTime
     * is not checked, so the end is always formatted the same way as the start.
     */
    private fun showsTime() = allDay != true && startTime != null && startTime != 0L

    companion object
}
