/*
 * Shows one calendar event taken from a scanned or created QR code. The companion start parses the
 * zxing result as a VEVENT, copies its fields into intent extras and picks this screen or the A
 * variant from a style setting. loadCalendarData runs on create and on every new intent: it copies
 * the extras into fields, fills the labelled rows, picks date patterns through showsTime, and
 * wires the result buttons, the more menu and the save and share buttons. The share text and the
 * create-mode date stamps are read back from the rows' text, so the rows must be filled before
 * either is built. Save and share use the bitmap handed to showQRCode.
 */
package qrcode.reader.ui.scanResult

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.util2.DisplayUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as ScanResult
import com.google.zxing.client.result.VEventResultParser
import com.tbruyelle.rxpermissions2.RxPermissions
import lib.ui.setup.Bootstrap
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeCalendarResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.gradient.GradientConstraintLayout

/**
 * Result screen used when the result view style is "B"; every other style opens
 * AScanQRCodeCalendarResultActivity from start.
 */
class ScanQRCodeCalendarResultActivity : BaseScanResultActivity() {

    override fun getLayoutRes() = R.layout.activity_qrcode_calendar_result
    /**
     * Pattern for timed events, in the device's default time zone. It has no seconds, so anything
     * parsed back from its output has zero seconds.
     */
    private val dateTimeFormat = SimpleDateFormat("MMMM d,yyyy,h:mm a", Locale.ENGLISH)
    /**
     * Date-only pattern in the default zone, used for timed events without a start and for parsing
     * dates back in create mode.
     */
    private var dateFormat2 = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)
    // All-day dates are stored as UTC midnight, so they are shown in UTC.
    private val allDayDateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * The event fields are public JVM fields, refilled from the intent on each loadCalendarData
     * call.
     */
    @JvmField var calendarTitle: String? = null
    @JvmField var calendarLocation: String? = null
    @JvmField var startTime: Long? = null
    @JvmField var endTime: Long? = null
    @JvmField var calendarDescription: String? = null
    /**
     * Nullable only because the intent read is null-safe. With a non-null intent it is always true
     * or false.
     */
    @JvmField var isAllDay: Boolean? = false
    /**
     * When true, the screen shows the QR code container instead of the action list.
     */
    private var isCreate: Boolean? = false
    /**
     * Backing list for adapter. It is cleared before refilling, so a new intent does not duplicate
     * the buttons.
     */
    private val buttons = mutableListOf<ButtonModel>()
    private val adapter = ResultButtonAdapter()
    /**
     * Null until showQRCode runs. Until then the save and share buttons do nothing.
     */
    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        loadCalendarData(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs the whole setup again with the new intent's extras.
        loadCalendarData(intent)
    }

    override fun showQRCode(bitmap: Bitmap?) {
        // Kept in a field so the save and share click handlers can read it later.
        qrBitmap = bitmap
        val ivQrCode = findViewById<ImageView>(R.id.ivQrCode)
        ivQrCode.setImageBitmap(qrBitmap)
    }

    private fun loadCalendarData(intent: Intent?) {
        // 从 Intent Extra 读取
        calendarTitle   = intent?.getStringExtra("calendar_title")
        calendarLocation = intent?.getStringExtra("calendar_location")
        // getLongExtra returns 0 for a missing key, so startTime is null only when the intent
        // itself is null. The same holds for endTime.
        startTime       = intent?.getLongExtra("calendar_start", 0L)
        endTime         = intent?.getLongExtra("calendar_end", 0L)
        isAllDay        = intent?.getBooleanExtra("calendar_is_all_day", false)
        calendarDescription = intent?.getStringExtra("calendar_desc")
        isCreate        = intent?.getBooleanExtra("isCreate", false)

        // VIP users open the customiser with the scanned content. Others are sent to the PRO
        // screen tagged "myCodesCus". Nothing happens if scanContent is null.
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            if (LocalConfig.instance.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(this, it, insertId = insertId, createEntity = createEntity)
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }
        findViewById<TextView>(R.id.tvTopTitle)?.text = getString(R.string.calendar)
        // Filled before the share text and the create-mode stamps, because both read this row's
        // displayed text back.
        findViewById<CustomLeftTitleTextView>(R.id.clCalendarTitle)?.updateContent(calendarTitle)
        // The location row is shown only for non-empty text. Otherwise it is hidden and cleared.
        if (calendarLocation.isNullOrEmpty().not()) {
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation)?.isVisible = true
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation)?.updateContent(calendarLocation)
        } else {
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation)?.isVisible = false
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation)?.updateContent(calendarLocation)
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger { finish() }
        // Timed events get the date-and-time pattern in the device's default time zone. All-day
        // events show the date only, formatted in UTC. A missing extra (0) shows the date only.
        if (showsTime()) {
            findViewById<CustomLeftTitleTextView>(R.id.clStart)?.updateContent(dateTimeFormat.format(startTime))
            findViewById<CustomLeftTitleTextView>(R.id.clEnd)?.updateContent(dateTimeFormat.format(endTime))
        } else {
            // Both ends follow the start's decision, so endTime never picks its own pattern. With
            // isAllDay false and startTime 0, the row shows the epoch day in the local zone.
            val dayFormat = if (isAllDay == true) allDayDateFormat else dateFormat2
            findViewById<CustomLeftTitleTextView>(R.id.clStart)?.updateContent(dayFormat.format(startTime))
            findViewById<CustomLeftTitleTextView>(R.id.clEnd)?.updateContent(dayFormat.format(endTime))
        }
        // The description row hides when the text is empty, but its content is still written so
        // the share text can read it.
        findViewById<CustomLeftTitleTextView>(R.id.clDescription).visibility = if (calendarDescription.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<CustomLeftTitleTextView>(R.id.clDescription).updateContent(calendarDescription)
        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.OPEN_CALENDAR, R.drawable.icon_result_open_calendar, R.string.open_with_calendar))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
        // setNewInstance passes the same list object that is cleared and refilled on each call.
        adapter.setNewInstance(buttons)
        findViewById<RecyclerView>(R.id.recyclerViewButton)?.adapter = adapter
        // The decoration is added only when none exists, so repeated onNewIntent calls do not
        // stack the offsets.
        if (findViewById<RecyclerView>(R.id.recyclerViewButton)?.itemDecorationCount == 0) findViewById<RecyclerView>(R.id.recyclerViewButton)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(12)
                outRect.right = DisplayUtils.dp2px(12)
                // lastIndex is read at layout time. With two buttons, the first gets a 20dp bottom
                // gap and the last gets 12dp. Both get 12dp on the left and right.
                if (position != adapter.data.lastIndex) {
                    outRect.bottom = DisplayUtils.dp2px(20)
                } else {
                    outRect.bottom = DisplayUtils.dp2px(12)
                }
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            when (adapter.data[position].name) {
                ButtonModel.ButtonType.OPEN_CALENDAR -> {
                    // RxPermissions emits true only when both calendar permissions are granted. A
                    // denial ends the click with no feedback.
                    RxPermissions(this)
                        .request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                        .subscribe { allGranted ->
                            if (allGranted) {
                                // runCatching swallows any failure from building or starting the
                                // intent, such as no app able to handle ACTION_INSERT.
                                kotlin.runCatching {
                                    // Hands the event over to the calendar app for insertion
                                    val calendarIntent = Intent(Intent.ACTION_INSERT)
                                        .setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra(CalendarContract.Events.TITLE, calendarTitle)
                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, calendarLocation)
                                        .putExtra(CalendarContract.Events.DESCRIPTION, calendarDescription)
                                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime ?: 0L)
                                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime ?: 0L)
                                        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllDay == true)
                                    startActivity(calendarIntent)
                                }
                            }
                        }
                }
                ButtonModel.ButtonType.SHOWCODE -> {
                    // The final true argument is passed the same way in the more dialog's third
                    // callback.
                    ShowCodeActivity.start(this, scanContent, scanFormat, source, QRCodeType.CALENDAR.name, true)
                }
                else -> {}
            }
        }
        // Five "title - content" lines read back from the rows after they were filled. Location
        // and description are included even when their rows are hidden.
        var shareContent = "%s - %s\n%s - %s\n%s - %s\n%s - %s\n%s - %s".format(
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarTitle).getTitleText(), findViewById<CustomLeftTitleTextView>(R.id.clCalendarTitle).getContentString(),
            findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation).getTitleText(), findViewById<CustomLeftTitleTextView>(R.id.clCalendarLocation).getContentString(),
            findViewById<CustomLeftTitleTextView>(R.id.clStart).getTitleText(), findViewById<CustomLeftTitleTextView>(R.id.clStart).getContentString(),
            findViewById<CustomLeftTitleTextView>(R.id.clEnd).getTitleText(), findViewById<CustomLeftTitleTextView>(R.id.clEnd).getContentString(),
            findViewById<CustomLeftTitleTextView>(R.id.clDescription).getTitleText(), findViewById<CustomLeftTitleTextView>(R.id.clDescription).getContentString(),
        )
        // The more menu is wired only when the source is not "myCodes". Otherwise ivMore gets no
        // handler from this method.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger {
                // The three callbacks are copy, share and show code, in the order the dialog
                // receives them.
                DialogUtils.showScanResultMoreDialog(this, shareContent ?: "", {
                    ShareUtils.copyText(this, shareContent, source, QRCodeType.CALENDAR.name, scanFormat)
                }, {
                    ShareUtils.shareText(this, getString(R.string.share), shareContent, source, QRCodeType.CALENDAR.name, scanFormat)
                }, {
                    ShowCodeActivity.start(this, scanContent, scanFormat, source, QRCodeType.CALENDAR.name, true)
                })
            }
        }
        findViewById<CustomResultButton>(R.id.clSave)?.mClickListener = {
            qrBitmap?.let { saveImage(this, it, scanContent, QRCodeType.CALENDAR.name, scanFormat) }
        }
        findViewById<CustomResultButton>(R.id.clShare)?.mClickListener = {
            qrBitmap?.let { shareBitmap(it) }
        }
        if (isCreate == true) {
            // Create mode swaps the action list and divider for the QR code container.
            findViewById<GradientConstraintLayout>(R.id.clQRCode).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewButton)?.isVisible = false
            val format = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH)
            val format2 = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            val startTimeStr = if (startTime != null) {
                if (showsTime()) {
                    // Parses the displayed start text and writes it as a local-time stamp, for
                    // example "…,2:30 PM" becomes a stamp ending T143000. Seconds are always 00.
                    format.format(dateTimeFormat.parse(findViewById<CustomLeftTitleTextView>(R.id.clStart).getContentString()))
                } else {
                    // All-day text was formatted in UTC, but it is parsed and reformatted in the
                    // default zone, so the year, month and day digits come through unchanged.
                    format2.format(dateFormat2.parse(findViewById<CustomLeftTitleTextView>(R.id.clStart).getContentString()))
                }
            } else {
                // Reached only when startTime is null, which needs a null intent. It uses the same
                // date-only path as the inner branch.
                format2.format(dateFormat2.parse(findViewById<CustomLeftTitleTextView>(R.id.clStart).getContentString()))
            }
            // The end stamp follows the same rules as the start stamp, again choosing the pattern
            // by showsTime, which looks only at the start.
            val endTimeStr = if (endTime != null) {
                if (showsTime()) {
                    format.format(dateTimeFormat.parse(findViewById<CustomLeftTitleTextView>(R.id.clEnd).getContentString()))
                } else {
                    format2.format(dateFormat2.parse(findViewById<CustomLeftTitleTextView>(R.id.clEnd).getContentString()))
                }
            } else {
                format2.format(dateFormat2.parse(findViewById<CustomLeftTitleTextView>(R.id.clEnd).getContentString()))
            }
            // 创建日历对象
            val calendarEvent = "%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s".format(
                "BEGIN:VCALENDAR",
                "VERSION:2.0",
                "BEGIN:VEVENT",
                "SUMMARY:${findViewById<CustomLeftTitleTextView>(R.id.clCalendarTitle)?.getContentString()}",
                "DESCRIPTION:${findViewById<CustomLeftTitleTextView>(R.id.clDescription)?.getContentString()}",
                "DTSTART:${startTimeStr}",
                "DTEND:${endTimeStr}",
                "END:VEVENT",
                "END:VCALENDAR"
            )
        }
    }

    /**
     * Time is shown only for a non-all-day event with a real start. An all-day flag, a null start
     * or a zero start all fall back to date-only display.
     */
    private fun showsTime() = isAllDay != true && startTime != null && startTime != 0L

    companion object {
        fun start(
            context: Context, rawResult: ScanResult?, isCreate: Boolean? = false, source: String? = null,
            createEntity: CreateEntity? = null, insertId: Long? = null, isCreateSuccess: Boolean? = false,
        ) {
            var intent = Intent(context, AScanQRCodeCalendarResultActivity::class.java)
            // The comparison ignores case, so "b" also selects this class.
            if (LocalConfig.resultViewStyle.equals("B", true)) {
                intent = Intent(context, ScanQRCodeCalendarResultActivity::class.java)
            }
            // If the result is null or does not parse as a VEVENT, no calendar extras are written
            // and loadCalendarData falls back to null, 0 and false.
            rawResult?.let { VEventResultParser().parse(it) }?.let { calendarEvent ->
                intent.putExtra("calendar_title", calendarEvent.summary)
                intent.putExtra("calendar_location", calendarEvent.location)
                intent.putExtra("calendar_is_all_day", calendarEvent.isStartAllDay)
                intent.putExtra("calendar_start", calendarEvent.startTimestamp)
                intent.putExtra("calendar_end", calendarEvent.endTimestamp)
                intent.putExtra("calendar_desc", calendarEvent.description)
            }
            // The cast makes Kotlin pick the Serializable overload, so a null format is stored as
            // a null extra.
            intent.putExtra("barcodeFormat", (rawResult?.barcodeFormat ?: null) as BarcodeFormat?)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insertId)
            // A null result stores an empty string rather than no extra.
            intent.putExtra("scan_content", rawResult?.text ?: "")
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

}
