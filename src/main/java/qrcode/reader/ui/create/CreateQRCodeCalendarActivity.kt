/*
 * Lets the user build or edit a calendar-event QR code from title, location, description, start
 * and end fields, with an all-day switch choosing between date-only and date-and-time pickers.
 * When an entity comes in through the intent, its text is parsed with d0 and the fields are
 * filled; otherwise they start empty. Listeners on title, start and end keep Create enabled only
 * while all three are non-blank. Create turns the fields into VCALENDAR text wrapped in a j_2. An
 * existing record is updated and its result screen opened at once; a new record is inserted, and
 * onEntityInserted opens the result once pendingSave is set and a usable id comes back.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import app.create.listeners.CalendarCheckedChangeListener
import app.create.listeners.CalendarDatePickerListener
import app.create.listeners.CalendarDateTimePickerListener

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat

import com.google.zxing.Result as j_2
import com.google.zxing.client.result.VEventResultParser as d0

import lib.ui.setup.Bootstrap as a_2

import app.analytics.EventTracker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeCalendarResultActivity
import qrcode.reader.views.create.CustomCreateTitleEditView
import qrcode.reader.views.datepicker.CustomDatePicker
import qrcode.reader.views.datepicker.CustomDateTimePicker
import qrcode.reader.views.gradient.GradientTextView

class CreateQRCodeCalendarActivity : BaseCreateActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_create_qrcode_calendar

    @JvmField
    var startValue: String? = null
    @JvmField
    var endValue: String? = null
    /**
     * Chooses which picker opens. True means date-only picking with dateFormat; false means date
     * and time with dateTimeFormat. The Create handler reads it again to choose the output format.
     */
    @JvmField
    var allDay: Boolean = false

    /**
     * Display format for timed values: full English month name, day, comma, year, comma, then
     * 12-hour time with AM/PM, so 3:07 PM shows as "3:07 PM". Both pickers and the Create handler
     * parse field text with this or dateFormat, so the two must match whatever is written into the
     * fields.
     */
    @JvmField
    val dateTimeFormat = SimpleDateFormat("MMMM d,yyyy,h:mm a", Locale.ENGLISH)
    @JvmField
    val dateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)

    /**
     * Escapes text for a calendar property value. Backslashes are doubled first, so the
     * backslashes added after are not doubled again; then ";" and "," get a backslash. "\r\n" is
     * replaced before the lone "\r" and "\n", so a Windows line break becomes one literal "\n"
     * rather than two. For example "a,b" becomes "a\,b". A null input returns null.
     */
    private fun escapeText(text: String?): String? =
        text?.replace("\\", "\\\\")?.replace(";", "\\;")?.replace(",", "\\,")
            ?.replace("\r\n", "\\n")?.replace("\r", "\\n")?.replace("\n", "\\n")

    /**
     * Opens a bottom sheet with a date-only picker for customTextView. It starts on the field's
     * current day when that text parses, otherwise on today. On confirm it writes the picked date
     * back to the field and to startValue or endValue.
     */
    private fun showDateDialog(activity: CreateQRCodeCalendarActivity, customTextView: CustomCreateTitleEditView) {
        val layoutDialog = BottomSheetDialog(activity)
        layoutDialog.setContentView(R.layout.dialog_select_birthday)
        // The sheet cannot be dragged into the hidden state, so it closes only through its own
        // dismiss calls or the dialog's default close paths.
        layoutDialog.behavior.isHideable = false
        // Clears the sheet container's background so only the inflated layout's own background
        // shows.
        layoutDialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.colorTransparent)
        // Stays null when the field is blank or the text fails to parse; the exception is
        // swallowed so the picker falls back to today. DateFormat.parse(String) may stop before
        // the end of the text, so a leftover date-and-time string still yields its day here.
        var date: Date? = null
        try {
            customTextView.editTextString.let {
                if (it == null || it.isBlank()) {
                } else {
                    date = dateFormat.parse(it)
                }
            }
        } catch (e: Exception) {

        }
        // Calendar.MONTH is zero-based, so one is added for the picker; January, stored as 0, is
        // passed as 1. Both branches pass the same fields, only from a different Calendar time.
        val calendar = Calendar.getInstance()
        date?.let {
            calendar.time = it
            layoutDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .setSelectedDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
        } ?: kotlin.run {
            layoutDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .setSelectedDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
        }
        layoutDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!.onDateSelectedListener =
            CalendarDatePickerListener(activity, layoutDialog)
        // Which field is being filled is decided by comparing the passed view with the etStart
        // instance. Anything else, in practice etEnd, updates endValue.
        layoutDialog.findViewById<GradientTextView>(R.id.tvConfirm)!!.clickWithTrigger {
            val date = layoutDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .formatSelectedDate(dateFormat)
            if (customTextView == findViewById<CustomCreateTitleEditView>(R.id.etStart)) {
                startValue = date
            } else {
                endValue = date
            }
            // Writes only when the formatted date differs, so confirming an unchanged value leaves
            // the field text alone.
            if (date != customTextView.editTextString) {
                customTextView.editText = date
            }
            layoutDialog.dismiss()
        }
        layoutDialog.findViewById<TextView>(R.id.tvCancel)!!.clickWithTrigger {
            layoutDialog.dismiss()
        }
        layoutDialog.show()
    }

    /**
     * Same flow as showDateDialog, but with a date-and-time picker and dateTimeFormat. Text
     * holding only a date fails this parse, so the picker then starts at the current moment.
     */
    private fun showTimeDialog(activity: CreateQRCodeCalendarActivity, customTextView: CustomCreateTitleEditView) {
        val layoutDialog = BottomSheetDialog(activity)
        layoutDialog.setContentView(R.layout.dialog_select_date)
        layoutDialog.behavior.isHideable = false
        layoutDialog.behavior.isHideable = false
        layoutDialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.colorTransparent)
        var date: Date? = null
        try {
            customTextView.editTextString.let {
                if (it == null || it.isBlank()) {
                } else {
                    date = dateTimeFormat.parse(it)
                }
            }
        } catch (e: Exception) {

        }
        val calendar = Calendar.getInstance()
        date?.let {
            calendar.time = it
            // Passes HOUR_OF_DAY, a 0–23 value, so 3 PM arrives as 15. The month again gets one
            // added to its zero-based value.
            layoutDialog.findViewById<CustomDateTimePicker>(R.id.datePicker)!!.setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )

        } ?: kotlin.run {
            layoutDialog.findViewById<CustomDateTimePicker>(R.id.datePicker)!!.setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
        }
        layoutDialog.findViewById<CustomDateTimePicker>(R.id.datePicker)!!.onDateSelectedListener =
            CalendarDateTimePickerListener(activity, layoutDialog)
        // The picked moment is formatted with dateTimeFormat, the same pattern the Create handler
        // later parses for timed events.
        layoutDialog.findViewById<GradientTextView>(R.id.tvConfirm)!!.clickWithTrigger {
            val date = layoutDialog.findViewById<CustomDateTimePicker>(R.id.datePicker)!!
                .formatDate(dateTimeFormat)
            if (customTextView == findViewById<CustomCreateTitleEditView>(R.id.etStart)) {
                startValue = date
            } else {
                endValue = date
            }
            if (date != customTextView.editTextString) {
                customTextView.editText = date
            }
            layoutDialog.dismiss()
        }
        layoutDialog.findViewById<TextView>(R.id.tvCancel)!!.clickWithTrigger {
            layoutDialog.dismiss()
        }
        layoutDialog.show()
    }

    /**
     * Set from the intent when editing, or built on the first Create press. onEntityInserted
     * passes it to the result screen and then clears it, so a later Create press takes the insert
     * branch again.
     */
    private var entity: CreateEntity? = null
    /**
     * The j_2 built on the latest Create press. onEntityInserted hands it to the result screen.
     */
    private var qrCode: j_2? = null

    /**
     * Runs after an insert. It acts only when a Create press set pendingSave and the id is neither
     * null nor -1, so inserts not started here, and failed ones, open nothing.
     */
    override fun onEntityInserted(insertId: Long?) {
        if (pendingSave && insertId != null && insertId != -1L) {
            // Cleared before launching, so a second callback for the same press cannot open the
            // result screen twice.
            pendingSave = false

            ScanQRCodeCalendarResultActivity.Companion.start(
                context = this@CreateQRCodeCalendarActivity,
                rawResult = qrCode,
                isCreate = true,
                source = "myCodes",
                createEntity = entity,
                insertId = insertId,
                isCreateSuccess = true
            )

            entity = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a_2.init(this)
        val type = intent?.getParcelableExtra<CreateQRCodeType>(
            "create_code_model"
        )

        // Null when start() got no entity, which leaves every field empty and the form in
        // new-record mode.
        entity = intent?.getParcelableExtra<CreateEntity>(
            "create_entity"
        )

        // Create starts visible but disabled. It is enabled at once when an entity that parses is
        // being edited, or later by the text listeners.
        findViewById<TextView>(R.id.tvCreate).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCreate).isEnabled = false

        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.calendar)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        findViewById<CustomCreateTitleEditView>(R.id.etTitle).requestFocus()

        entity?.let {
            // The stored text is wrapped as a QR-format j_2 only so d0 can parse it. With the two
            // nulls, this j_2 carries no raw bytes and no result points.
            val scanCode = j_2(
                it.text,
                null, null, BarcodeFormat.QR_CODE
            )
            // Each field below parses scanCode again with a new d0(); a null result leaves the
            // fields empty and Create disabled.
            if(d0().parse(scanCode) != null){
                // In edit mode Create is enabled as soon as the text parses, whether or not the
                // title is filled.
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
                val title =
                    d0().parse(scanCode)?.summary
                val address =
                    d0().parse(scanCode)?.location
                val start =
                    d0().parse(scanCode)?.startTimestamp
                val end =
                    d0().parse(scanCode)?.endTimestamp
                val note =
                    d0().parse(scanCode)?.description

                // A start written as a date without a time is shown as an all-day event
                if (start != null && d0().parse(scanCode)?.isStartAllDay == false) {
                    // Reached when start carries a time of day, so both fields show times.
                    findViewById<SwitchCompat>(R.id.switchAllDay).isChecked = false
                    allDay = false
                    // start and end are millisecond timestamps. SimpleDateFormat formats a Number
                    // as a moment in the device's default time zone.
                    findViewById<CustomCreateTitleEditView>(R.id.etStart).editText =
                        dateTimeFormat.format(start)
                    findViewById<CustomCreateTitleEditView>(R.id.etEnd).editText =
                        dateTimeFormat.format(end)
                } else {
                    // Here start is a date without a time, read as midnight UTC, so only the day
                    // is shown and the dialogs switch to date-only picking.
                    findViewById<SwitchCompat>(R.id.switchAllDay).isChecked = true
                    allDay = true
                    val utcDateFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)
                    utcDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    findViewById<CustomCreateTitleEditView>(R.id.etStart).editText =
                        utcDateFormat.format(start)
                    findViewById<CustomCreateTitleEditView>(R.id.etEnd).editText =
                        utcDateFormat.format(end)
                }


                // the values the all-day switch converts
                startValue = findViewById<CustomCreateTitleEditView>(R.id.etStart).editTextString
                endValue = findViewById<CustomCreateTitleEditView>(R.id.etEnd).editTextString

                // Title, location and description are set after the date fields, so the title
                // listener below is not yet attached when this text goes in.
                findViewById<CustomCreateTitleEditView>(R.id.etTitle).editText = title
                findViewById<CustomCreateTitleEditView>(R.id.etLocation).editText = address
                findViewById<CustomCreateTitleEditView>(R.id.etDescription).editText = note
            }
        }


        // Each of the three listeners checks its own new text together with the other two required
        // fields, so the Create state follows whichever of title, start or end changed last.
        // Location and description never affect it. Enabled uses color_ff2f2dff, disabled
        // color_ffc8c9cd.
        findViewById<CustomCreateTitleEditView>(R.id.etTitle).mTextChangedListener = {
            if (it == null || it.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etStart
                ).editTextString!!.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etEnd
                ).editTextString!!.trim().isEmpty()
            ) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            }
        }
        findViewById<CustomCreateTitleEditView>(R.id.etStart).mTextChangedListener = {
            if (it == null || it.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etTitle
                ).editTextString!!.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etEnd
                ).editTextString!!.trim().isEmpty()
            ) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            }
        }
        findViewById<CustomCreateTitleEditView>(R.id.etEnd).mTextChangedListener = {
            if (it == null || it.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etStart
                ).editTextString!!.trim().isEmpty() || findViewById<CustomCreateTitleEditView>(
                    R.id.etTitle
                ).editTextString!!.trim().isEmpty()
            ) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            }
        }
        // Typing is turned off for start and end; their text is set through the pickers opened by
        // editClickListener, in the formats the Create handler parses.
        findViewById<CustomCreateTitleEditView>(R.id.etStart).isEditEnable = false
        findViewById<CustomCreateTitleEditView>(R.id.etEnd).isEditEnable = false
        // Finishing input on location moves focus off the text fields, marks etStart with
        // color_ff2f2dff and opens its picker. The picker type follows allDay.
        findViewById<CustomCreateTitleEditView>(R.id.etLocation).setOnEditorActionListener {
            findViewById<LinearLayout>(R.id.rootView).requestFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etTitle).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etLocation).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                resources.getColor(R.color.color_ff2f2dff)
            if (allDay) {
                showDateDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etStart)
                )
            } else {
                showTimeDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etStart)
                )
            }
        }

        // Marks etStart with color_ff2f2dff and etEnd with color_ffe5e5ea so the colors show which
        // field the dialog will fill. Then it opens the date or date-and-time picker for etStart.
        findViewById<CustomCreateTitleEditView>(R.id.etStart).editClickListener = {
            findViewById<LinearLayout>(R.id.rootView).requestFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etTitle).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etLocation).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etDescription).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                resources.getColor(R.color.color_ff2f2dff)
            findViewById<CustomCreateTitleEditView>(R.id.etEnd).strokeColor =
                resources.getColor(R.color.color_ffe5e5ea)
            if (allDay) {
                showDateDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etStart)
                )
            } else {
                showTimeDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etStart)
                )
            }

        }
        // Mirror of the etStart handler: etEnd takes color_ff2f2dff, etStart color_ffe5e5ea, and
        // the picker targets etEnd.
        findViewById<CustomCreateTitleEditView>(R.id.etEnd).editClickListener = {
            findViewById<LinearLayout>(R.id.rootView).requestFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etTitle).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etLocation).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etDescription).clearFocus()
            findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                resources.getColor(R.color.color_ffe5e5ea)
            findViewById<CustomCreateTitleEditView>(R.id.etEnd).strokeColor =
                resources.getColor(R.color.color_ff2f2dff)
            if (allDay) {
                showDateDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etEnd)
                )
            } else {
                showTimeDialog(
                    this@CreateQRCodeCalendarActivity,
                    findViewById<CustomCreateTitleEditView>(R.id.etEnd)
                )
            }
        }

        // When any free-text field gains focus, both date fields go back to color_ffe5e5ea,
        // dropping the mark left by the last picker.
        findViewById<CustomCreateTitleEditView>(R.id.etTitle).onFocusListener = {
            if (it) {
                findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
                findViewById<CustomCreateTitleEditView>(R.id.etEnd).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
            }
        }
        findViewById<CustomCreateTitleEditView>(R.id.etLocation).onFocusListener = {
            if (it) {
                findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
                findViewById<CustomCreateTitleEditView>(R.id.etEnd).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
            }
        }
        findViewById<CustomCreateTitleEditView>(R.id.etDescription).onFocusListener = {
            if (it) {
                findViewById<CustomCreateTitleEditView>(R.id.etStart).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
                findViewById<CustomCreateTitleEditView>(R.id.etEnd).strokeColor =
                    resources.getColor(R.color.color_ffe5e5ea)
            }
        }

        // The switch listener receives this activity, which holds the allDay, startValue and
        // endValue fields it may change.
        findViewById<SwitchCompat>(R.id.switchAllDay)?.setOnCheckedChangeListener(
            CalendarCheckedChangeListener(
                this@CreateQRCodeCalendarActivity
            )
        )

        // Builds the event text and saves it. Both branches below run only from this handler.
        findViewById<TextView>(R.id.tvCreate).clickWithTrigger {
            // Set before the save call, so onEntityInserted sees it when the insert started by
            // addCreateHistory reports back.
            pendingSave = true
            // Despite their names, dateAllDayFormat yields a date and 24-hour time
            // ("yyyyMMdd'T'HHmmss", so 3:07 PM becomes T150700) and is used for timed events.
            // dateNotAllDayFormat yields only the eight-digit date and is used when allDay is
            // true. Neither adds a zone suffix.
            val dateAllDayFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH)
            val dateNotAllDayFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            val startTime =
                if (findViewById<CustomCreateTitleEditView>(R.id.etStart).editTextString.isNullOrEmpty()) {
                    null
                } else {
                    // The field is parsed with the same display format that filled it, dateFormat
                    // for all-day and dateTimeFormat otherwise, then reformatted into the compact
                    // calendar form.
                    if (allDay) {
                        dateNotAllDayFormat.format(
                            dateFormat.parse(
                                findViewById<CustomCreateTitleEditView>(
                                    R.id.etStart
                                ).editTextString
                            )
                        )
                    } else {
                        dateAllDayFormat.format(
                            dateTimeFormat.parse(
                                findViewById<CustomCreateTitleEditView>(
                                    R.id.etStart
                                ).editTextString
                            )
                        )
                    }

                }

            val endTime =
                if (findViewById<CustomCreateTitleEditView>(R.id.etEnd).editTextString.isNullOrEmpty()) {
                    null
                } else {
                    if (allDay) {
                        dateNotAllDayFormat.format(
                            dateFormat.parse(
                                findViewById<CustomCreateTitleEditView>(
                                    R.id.etEnd
                                ).editTextString
                            )
                        )
                    } else {
                        dateAllDayFormat.format(
                            dateTimeFormat.parse(
                                findViewById<CustomCreateTitleEditView>(
                                    R.id.etEnd
                                ).editTextString
                            )
                        )
                    }
                }
            // Joins the ten calendar lines with "\n". Only the three free-text values pass through
            // escapeText; DTSTART and DTEND hold the compact strings built above.
            val retData = String.format(
                "%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s",
                "BEGIN:VCALENDAR",
                "VERSION:2.0",
                "BEGIN:VEVENT",
                "SUMMARY:" + escapeText(findViewById<CustomCreateTitleEditView>(R.id.etTitle).editTextString),
                "LOCATION:" + escapeText(findViewById<CustomCreateTitleEditView>(R.id.etLocation).editTextString),
                "DESCRIPTION:" + escapeText(findViewById<CustomCreateTitleEditView>(R.id.etDescription).editTextString),
                "DTSTART:$startTime",
                "DTEND:$endTime",
                "END:VEVENT",
                "END:VCALENDAR"
            )

            // Stored in the qrCode field so onEntityInserted can pass the same j_2 on after an
            // insert.
            qrCode = j_2(
                retData,
                null, null, BarcodeFormat.QR_CODE
            )

            // Edit mode: the existing record keeps its id, gets a fresh timestamp, and the result
            // screen opens at once with that id. No onEntityInserted step is needed.
            entity?.let {
                it.timestamp = System.currentTimeMillis()

                ScanQRCodeCalendarResultActivity.start(
                    context = this,
                    rawResult = qrCode,
                    isCreate = true,
                    source = "myCodes",
                    createEntity = it,
                    insertId = it.id.toLong(),
                    isCreateSuccess = true
                )

                // Saves the new text against the existing record.
                createViewModel.updateCreateHistory(retData, it)

            } ?: run {
                // New-record path: the entity is built before the insert so onEntityInserted can
                // hand it to the result screen. Success is logged with the type name and the full
                // event text.
                val type = QRCodeType.CALENDAR
                entity = CreateEntity(
                    text = qrCode?.text,
                    timestamp = System.currentTimeMillis(),
                    type = type
                )
                EventTracker.instance.logGenerateCodeSucceed(
                    type.name,
                    retData
                )
                createViewModel.addCreateHistory(qrCode, type)
            }
        }
        entity?.let {
            val scanCode = j_2(
                it.text,
                null, null, BarcodeFormat.QR_CODE
            )
            System.currentTimeMillis()

        }
    }


    companion object {
        /**
         * Both extras are optional. Passing no entity opens the empty form; passing one fills the
         * fields from its text. The key strings must match those read in onCreate.
         */
        fun start(context: Context, type: CreateQRCodeType? = null, entity: CreateEntity? = null) {
            val intent = Intent(Intent(context, CreateQRCodeCalendarActivity::class.java))
            intent.putExtra("create_code_model", type)
            intent.putExtra("create_entity", entity)
            context.startActivity(intent)
        }
    }
}
