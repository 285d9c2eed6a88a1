/*
 * Builds a vCard QR code from a form, or edits one saved earlier, and opens the result screen. In
 * onCreate, four text listeners keep the create button enabled only while the required fields are
 * filled. A bottom-sheet picker fills the birthday field. The create click builds an ez-vcard
 * VCard, writes it as vCard 3.0 text and wraps that text in a QR-format zxing Result. An existing
 * entity is updated and shown at once. A new one is inserted through createViewModel, and
 * onEntityInserted opens the result once the row id arrives, so insertPending and pendingSave link
 * the click to that callback.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.analytics.EventTracker
import app.create.listeners.CalendarDatePickerFormatter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as j_2
import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.VCardVersion
import ezvcard.property.Address
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_create_qrcode_vcard.*
import ezvcard.property.Birthday
import ezvcard.property.Email
import ezvcard.property.Note
import ezvcard.property.StructuredName
import ezvcard.property.Telephone
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeVcardResultActivity
import qrcode.reader.views.datepicker.CustomDatePicker
import qrcode.reader.views.gradient.GradientTextView

class CreateQRCodeVcardActivity : BaseCreateActivity() {

    // 获取生日界面显示的时间格式
    val birthdayFormat = SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH)
    /**
     * Holds the last built Result, whose text is the vCard string; it is passed to the result
     * screen both when editing and after an insert.
     */
    var qrCode: j_2? = null
    /**
     * Non-null when editing a stored code. For a new code it holds the entity just built until
     * onEntityInserted resets it to null.
     */
    var entity: CreateEntity? = null
    // True from an insert request until onEntityInserted delivers its id.
    private var insertPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        val type: CreateQRCodeType? = intent?.getParcelableExtra("create_code_model")
        entity = intent?.getParcelableExtra("create_entity")
        // The create button starts visible but disabled and greyed; it is enabled only by the text
        // listeners below.
        this.findViewById<TextView>(R.id.tvCreate).visibility= View.VISIBLE
        findViewById<TextView>(R.id.tvCreate).isEnabled = false
        findViewById<TextView>(R.id.tvTopTitle).text = this.getString(R.string.vcard)
        ivBack.clickWithTrigger {
            finish()
        }
        etFirstName?.requestFocus()

        // Each of the four listeners applies the same rule. It takes its own new text from the
        // callback and reads the other three fields, and enables the button only when all four are
        // non-empty after trimming. A first name of "  " trims to "" and disables it.
        etFirstName?.setMTextChangedListener {
            val firstName = it?.trim()
            val lastName = etLastName?.editTextString?.trim()
            val phone = etPhone?.editTextString?.trim()
            val email = etEmail?.editTextString?.trim()

            if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty() && !phone.isNullOrEmpty() && !email.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            }
        }
        etLastName?.setMTextChangedListener {
            val lastName = it?.trim()
            val firstName = etFirstName?.editTextString?.trim()
            val phone = etPhone?.editTextString?.trim()
            val email = etEmail.editTextString?.trim()

            if (!lastName.isNullOrEmpty() && !firstName.isNullOrEmpty() && !phone.isNullOrEmpty() && !email.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            }
        }
        etPhone?.setMTextChangedListener {
            val phone = it?.trim()
            val firstName = etFirstName?.editTextString?.trim()
            val lastName = etLastName?.editTextString?.trim()
            val email = etEmail?.editTextString?.trim()

            if (!phone.isNullOrEmpty() && !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty() && !email.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            }
        }
        etEmail?.setMTextChangedListener {
            val email = it?.trim()
            val firstName = etFirstName?.editTextString?.trim()
            val lastName = etLastName?.editTextString?.trim()
            val phone = etPhone?.editTextString?.trim()

            if (!email.isNullOrEmpty() && !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty() && !phone.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ff2f2dff))
                findViewById<TextView>(R.id.tvCreate).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tvCreate).setTextColor(resources.getColor(R.color.color_ffc8c9cd))
                findViewById<TextView>(R.id.tvCreate).isEnabled = false
            }
        }
        // The birthday field cannot be typed into, so its text only ever comes from the picker or
        // from a stored vCard.
        etBirthday.setEditEnable(false)
        etBirthday.setEditClickListener {

            // A new dialog is built on every tap, so each opening reads the field again and starts
            // from its current value.
            val calendarDialog = BottomSheetDialog(this)
            calendarDialog.setContentView(R.layout.dialog_select_birthday)

            // With isHideable false, the sheet cannot be swiped away; it closes only through
            // Confirm or Cancel.
            calendarDialog.behavior.isHideable = false

            calendarDialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.setBackgroundResource(R.color.colorTransparent)

            // Blank text, or text that does not match birthdayFormat, gives null, and the picker
            // then falls back to the default date below.
            val birthToDate = etBirthday.editTextString.let {
                try {
                    if (!it.isNullOrBlank()) {
                        birthdayFormat.parse(it)
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    null
                }
            }

            // 生日的最近可选时间为今天
            val maxCalendar = Calendar.getInstance()
            // The today upper bound is applied whether or not an existing birthday was parsed.
            calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .setMaxDate(maxCalendar.timeInMillis)

            if (birthToDate != null) {

                val selectionCalendar = Calendar.getInstance()
                selectionCalendar.time = birthToDate

                // Calendar.MONTH counts from 0, so 1 is added: a birthday in March gives MONTH 2
                // and is passed as 3.
                calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                    .setSelectedDate(
                        selectionCalendar.get(Calendar.YEAR),
                        selectionCalendar.get(Calendar.MONTH) + 1,
                        selectionCalendar.get(Calendar.DAY_OF_MONTH)
                    )
            } else {
                // With no usable birthday, the picker opens on year 2005, month 8, day 6, in the
                // same year, month, day order as above.
                calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!.setSelectedDate(
                    2005,
                    8,
                    6
                )
            }
            calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .setOnDateSelectedListener(CalendarDatePickerFormatter(calendarDialog))
            calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                .formatSelectedDate(SimpleDateFormat("yyyyMMdd", Locale.US))

            // Confirm formats the picked date with birthdayFormat and writes it only if it differs
            // from the current text, then closes the sheet; Cancel leaves the field as it was.
            calendarDialog.findViewById<GradientTextView>(R.id.tvConfirm)!!.clickWithTrigger {
                val timeStr =
                    calendarDialog.findViewById<CustomDatePicker>(R.id.datePickerView)!!
                        .formatSelectedDate(birthdayFormat)
                // 如果时间发生了改变，更新生日输入框
                if (timeStr != etBirthday.editTextString) {
                    etBirthday.setEditText(timeStr)
                }
                calendarDialog.dismiss()
            }

            calendarDialog.findViewById<TextView>(R.id.tvCancel)!!.clickWithTrigger {
                calendarDialog.dismiss()
            }

            calendarDialog.show()
        }
        tvCreate.clickWithTrigger {
            // While an insert is awaiting its id, further taps are ignored. This keeps repeated
            // taps from adding duplicate rows.
            if (insertPending) return@clickWithTrigger
            // This tells onEntityInserted that an id is expected from this click.
            pendingSave = true
            val vCard = VCard()
            val structuredName = StructuredName()
            structuredName.given = etFirstName.editTextString
            structuredName.family = etLastName.editTextString
            vCard.setProperty(StructuredName::class.java, structuredName)
            // The formatted name joins the two parts with one space, so "Ann" and "Lee" give "Ann
            // Lee".
            vCard.setFormattedName(etFirstName.editTextString + " " + etLastName.editTextString)
            val phoneNumber = Telephone(etPhone.editTextString)
            vCard.addTelephoneNumber(phoneNumber)
            val email = Email(etEmail.editTextString)
            vCard.addEmail(email)
            // All address parts go into one Address, which is added even when every field is
            // empty.
            val address = Address()
            // 地址的各部分分别存放在各自的列表中
            address.streetAddress = etAddress.editTextString
            address.postalCode = etZipCode.editTextString
            address.locality = etCity.editTextString
            address.region = etState.editTextString
            address.country = etCountry.editTextString
            vCard.addAddress(address)
            vCard.addUrl(etUrl.editTextString)
            vCard.setOrganization(etOrganisation.editTextString)
            vCard.addTitle(etRole.editTextString)
            try {
                // The birthday text is parsed with the same pattern as birthdayFormat. Any parse
                // failure is swallowed, so the vCard is still produced, only without a birthday.
                if (etBirthday.editTextString!!.isNotEmpty()) {
                    val birthday =
                        Birthday(SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).parse(etBirthday.editTextString))
                    vCard.setProperty(Birthday::class.java, birthday)
                }
            } catch (e: Exception) {
            }
            // The nickname property gets the field text followed by two empty strings; the
            // pre-fill below reads back only the first value.
            vCard.setNickname(etNickname.editTextString, "", "")
            val note = Note(etNote.editTextString)
            vCard.addNote(note)

            // The writer is configured before go(). Setting version 3.0 first makes the produced
            // string use that version.
            val vCardStr = Ezvcard.write(vCard)
            vCardStr.version(VCardVersion.V3_0)
            val naiveResult = vCardStr.go()

            // The Result carries only the text and the QR_CODE format; raw bytes and result points
            // are null.
            this@CreateQRCodeVcardActivity.qrCode = j_2(naiveResult, null, null, BarcodeFormat.QR_CODE)
            var curEntity = entity
            // When editing, the existing row id is known, so the result screen opens at once and
            // the stored history is updated with the new text.
            if (curEntity != null) {
                curEntity.timestamp = System.currentTimeMillis()
                ScanQRCodeVcardResultActivity.start(this, qrCode, true, "myCodes", curEntity, curEntity.id.toLong(), true)
                createViewModel.updateCreateHistory(naiveResult, curEntity)
            } else {
                val type = QRCodeType.VCARD
                // A new entity records the vCard text, the current time and the VCARD type; it is
                // kept in entity so that onEntityInserted can pass it on.
                curEntity = CreateEntity(
                    text = qrCode?.text,
                    timestamp = System.currentTimeMillis(),
                    type = type
                )
                this.entity = curEntity
                // The flag is set before the insert request, so a tap made before the callback
                // hits the guard above.
                insertPending = true
                EventTracker.logGenerateCodeSucceed(type.name, naiveResult)
                createViewModel.addCreateHistory(this@CreateQRCodeVcardActivity.qrCode, type)
            }
        }

        // When opened with a stored entity, its text is parsed back into a VCard and used to fill
        // the form, taking only the first value of each repeated property.
        entity?.let {
            val result = it.text
            val format = BarcodeFormat.QR_CODE
            val time = System.currentTimeMillis()
            var vCard = Ezvcard.parse(result).first()
            etFirstName.setEditText(vCard?.structuredName?.given.toString())
            etLastName.setEditText(vCard?.structuredName?.family.toString())

            // Only the first telephone number is shown; with none, the field is set to an empty
            // string.
            val phone: String? = if (vCard?.telephoneNumbers?.isNotEmpty() == true) {
                vCard.telephoneNumbers[0]?.text
            } else {
                ""
            }

            etPhone.setEditText(phone)

            val address: String? = if (vCard?.emails?.isNotEmpty() == true) {
                vCard.emails[0]?.value as String?
            } else {
                ""
            }
            etEmail.setEditText(address)

            // The address fields are filled only when the vCard has at least one address;
            // otherwise they keep their current text.
            if (vCard?.addresses?.isNotEmpty() == true) {
                var address = vCard.addresses[0]
                etAddress.setEditText(address?.streetAddress)
                etZipCode.setEditText(address?.postalCode)
                etCity.setEditText(address?.locality)
                etState.setEditText(address?.region)
                etCountry.setEditText(address?.country)
            }

            val url: String? = if (vCard?.urls?.isNotEmpty() == true) {
                vCard.urls[0]?.value as String?
            } else {
                ""
            }

            etUrl.setEditText(url)

            // The organisation field shows the first value of the first organisation, or "" when
            // either list is empty.
            val org: String? = if (vCard?.organizations?.isNotEmpty() == true) {
                var organization = vCard.organizations[0]
                var organizationName = organization?.values
                if (organizationName?.isNotEmpty() == true) {
                    organizationName[0]
                } else {
                    ""
                }
            } else {
                ""
            }
            etOrganisation.setEditText(org)

            val title: String? = if (vCard?.titles?.isNotEmpty() == true) {
                vCard.titles[0]?.value as String?
            } else {
                ""
            }
            etRole.setEditText(title)


                // The stored birthday Date is turned into text with Date.toString, which has the
                // form "Sat Aug 06 00:00:00 GMT 2005". That text is parsed back with the matching
                // US pattern and re-rendered as "August 6,2005", the form the picker parses.
                var birthday: String? = if (vCard?.birthdays?.isNotEmpty() == true) {
                    val inputFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US)
                    val convertDate = inputFormat.parse(vCard.birthdays[0]?.date.toString())

                    birthdayFormat.format(convertDate)

                } else {
                    ""
                }

                etBirthday.setEditText(birthday)

                // Only the first value of the first nickname is shown.
                if (vCard?.nicknames?.isNotEmpty() == true) {
                    if (vCard.nicknames[0].values.isNotEmpty()) {
                        etNickname.setEditText(vCard.nicknames[0]?.values?.get(0).toString())
                    }
                }


            // Only the first note is shown, with "" when there is none.
            val note = if (vCard?.notes?.isNotEmpty() == true) {
                vCard.notes[0]?.value as String?
            } else {
                ""
            }
            etNote.setEditText(note)

        }

    }

    /**
     * This layout supplies the synthetic view fields used throughout onCreate.
     */
    override fun getLayoutRes(): Int = R.layout.activity_create_qrcode_vcard

    /**
     * Only an insert started by the create click is acted on. A null id or -1 changes nothing, and
     * both flags stay set. With a valid id, the flags are cleared and the result screen opens with
     * that id. entity is then reset, so a later tap builds and inserts a new entity.
     */
    override fun onEntityInserted(insertId: Long?) {
        if (pendingSave) {
            if (insertId != null && insertId != -1L) {
                pendingSave = false
                insertPending = false
                ScanQRCodeVcardResultActivity.start(this, qrCode, true, "myCodes", entity, insertId, true)
                entity=null
            }
        }
    }

    companion object {

        /**
         * The extra keys written here are the ones onCreate reads; an entity passed here opens the
         * form pre-filled in edit mode.
         */
        fun start(
            context: Context,
            type: CreateQRCodeType? = null,
            entity: CreateEntity? = null
        ) {
            val intent = Intent(context, CreateQRCodeVcardActivity::class.java)
            intent.putExtra("create_code_model", type)
            intent.putExtra("create_entity", entity)
            context.startActivity(intent)
        }
    }

}
