/*
 * Builds a QR code from typed text, clipboard text, a URL, a phone number or an SMS message,
 * either as a new history entry or as an edit of an existing one. onCreate reads the chosen type
 * and any existing entity from the intent, then shows and fills the matching input fields. The
 * create tap encodes the field contents, and the result screen opens at one of two points. For an
 * existing entity the history is updated and the result screen opens at once. For a new entry
 * pendingSave is set, the entry is added, and onEntityInserted opens the result screen once a
 * valid insert id arrives.
 */
package qrcode.reader.ui.create

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputType
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import app.analytics.EventTracker
import app.create.listeners.PhoneFocusListener
import app.create.listeners.TxtContentLoader
import app.create.listeners.TxtInputWatcher
import app.create.listeners.TxtTextWatcher
import app.result.actions.BaseResultHandler
import app.result.actions.DefaultResultHandler
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.TextParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.tbruyelle.rxpermissions2.RxPermissions
import lib.ui.setup.Bootstrap
import timber.log.Timber
import kotlinx.android.synthetic.main.activity_create_qrcode_txt.*
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeMsgResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity
import app.typeutil.clickWithTrigger
import java.util.Locale

class CreateQRCodeTxtActivity : BaseCreateActivity() {
    /**
     * Holds the entry being edited when one was passed in. A create tap replaces it with a freshly
     * built entry, and onEntityInserted clears it again after opening the result screen.
     */
    private var entity: CreateEntity? = null
    /**
     * Holds the type picked on the create menu. Every branch below matches on this or on the
     * entity's type, and the first branch that matches either one wins.
     */
    private var createCodeType: CreateQRCodeType? = null
    /**
     * Holds the result handler that the create tap builds for the current type. It is handed to
     * the result screen, including the deferred screen opened from onEntityInserted.
     */
    private var codeAction: BaseResultHandler? = null
    /**
     * Holds the last Result built by a create tap. Its text is what gets saved and shown.
     */
    private var qrCodeData: Result? = null
    private val rxPermissions = RxPermissions(this)

    // Register ActivityResult handler
    private val pickContactLauncher =
        registerForActivityResult(ActivityResultContracts.PickContact()) { contactUri ->
            // Handle the returned Uri
            if (contactUri != null) {
                // Reads the picked contact's row first, because its _ID is needed to look up phone
                // numbers in the separate Phone table.
                val cursor =
                    contentResolver.query(
                        contactUri,
                        null,
                        null,
                        null,
                        null
                    )
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        val name =
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                        // This id is spliced straight into the selection string for the Phone
                        // query below.
                        val contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID))

                        // A contact can have several phone rows. Only the first row returned is
                        // used.
                        val phoneCursor =
                            contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                null,
                                null
                            )

                        // If the contact has no phone rows, the field is left unchanged.
                        if (phoneCursor != null && phoneCursor.count > 0) {
                            phoneCursor.moveToFirst()
                            // Strips surrounding whitespace, inner spaces and dashes. For example,
                            // " 555-123 4567 " becomes "5551234567".
                            val phoneNumber = phoneCursor.getString(
                                phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            ).toString()

                            // Removing surrounding whitespace, spaces and dashes from the phone number
                            val trimmedPhoneNumber = phoneNumber.trim().replace(" ", "").replace("-", "")

                            // Setting the phone number to the EditText
                            etPhone.setText(trimmedPhoneNumber)
                        }
                        // Closed whether or not it held rows. The outer cursor is closed
                        // separately below.
                        phoneCursor?.close()
                    }
                    cursor.close()
                }
            }
        }


    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads back. Both arguments may
         * be null, and onCreate copes with that.
         */
        fun start(context: Context, createCode: CreateQRCodeType? = null, entity: CreateEntity? = null) {
            val intent: Intent = Intent(context, CreateQRCodeTxtActivity::class.java).apply {
                putExtra("create_code_model", createCode)
                putExtra("create_entity", entity)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_create_qrcode_txt


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)
        // Both extras are read before any view is set up, because every later branch depends on
        // them.
        createCodeType = intent?.getParcelableExtra("create_code_model")
        entity = intent?.getParcelableExtra("create_entity")


       // The create button starts visible but disabled.
       tvCreate.visibility = View.VISIBLE
       tvCreate.isEnabled = false
        // Runs only when a type is present and it yields a string resource. The type-specific
        // branches below may then overwrite these titles.
        createCodeType?.let { codeType -> codeType.getTextString(codeType.type) }?.let {
         tvTopTitle.text = getString(it)
         tvContentTitle.text = getString(it).uppercase(Locale.getDefault())
        }
        bindEditTextFocus(etContent)
        etPhone.onFocusChangeListener = PhoneFocusListener(this)

        // Only the branch for the first matching type runs. With no type and no entity, no branch
        // runs and the default layout stays as it is.
        when {
            createCodeType?.type == QRCodeType.TEXT || entity?.type == QRCodeType.TEXT -> {
               tvTopTitle.text = getString(R.string.text)
               tvContentTitle.text = getString(R.string.text).uppercase(Locale.getDefault())
               etContent.hint = getString(R.string.text)
                entity?.text?.let {
                   etContent.setText(it)
                }
            }
            createCodeType?.type == QRCodeType.CLIPBOARD || entity?.type == QRCodeType.CLIPBOARD -> {
               tvTopTitle.text = getString(R.string.clipboard)
               tvContentTitle.text = getString(R.string.clipboard).uppercase(Locale.getDefault())
               etContent.hint = getString(R.string.clipboard)
                // The posted loader runs after onCreate returns, so it runs after the entity text
                // set just below.
                window.decorView.post(TxtContentLoader(this))
                entity?.text?.let {
                   etContent.setText(it)
                }
            }
            // URL input reuses the phone row as a plain text field without the contact icon. The
            // multi-line content field is hidden.
            createCodeType?.type == QRCodeType.URL || entity?.type == QRCodeType.URL -> {
               tvTopTitle.text = getString(R.string.url)
               tvPhoneTitle.text = getString(R.string.url).uppercase(Locale.getDefault())
               etPhone.hint = getString(R.string.url)
               etPhone.inputType = InputType.TYPE_CLASS_TEXT
               ivPhone.visibility = View.GONE
               tvPhoneTitle.visibility = View.VISIBLE
               llPhone.visibility = View.VISIBLE
               tvContentTitle.visibility = View.GONE
               etContent.visibility = View.GONE
                entity?.let { entity ->
                    entity.text?.let {
                       etPhone.setText(it)
                    }
                }
            }
            createCodeType?.type == QRCodeType.PHONE || entity?.type == QRCodeType.PHONE -> {
                   tvPhoneTitle.visibility = View.VISIBLE
                   llPhone.visibility = View.VISIBLE
                   tvContentTitle.visibility = View.GONE
                   etContent.visibility = View.GONE
                   tvTopTitle.text = getString(R.string.phone)
                   tvPhoneTitle.text = getString(R.string.phone_number).uppercase(Locale.getDefault())
                   entity?.let { entity ->
                       entity.text?.let {
                           etPhone.setText(it)
                       }
                   }
            }
            // The message layout shows both the phone row and the content field.
            createCodeType?.type == QRCodeType.MESSAGE || entity?.type == QRCodeType.MESSAGE -> {
               tvPhoneTitle.visibility = View.VISIBLE
               llPhone.visibility = View.VISIBLE
               tvTopTitle.text = getString(R.string.message)
               tvPhoneTitle.text = getString(R.string.phone).uppercase(Locale.getDefault())
               tvContentTitle.text = getString(R.string.message).uppercase(Locale.getDefault())
               etContent.hint = getString(R.string.message)
                entity?.let { entity ->
                    entity.text?.let {
                        // Stored as "sms:<phone>:<content>"
                        val phoneAndContent = it.substring(it.indexOf(":") + 1)
                        // Splits the stored text at the first colon after the scheme. "sms:555:hi"
                        // becomes "555:hi", giving phone "555" and content "hi". "sms:555" has no
                        // second colon, so the phone is "555" and the content is null. Text with
                        // no colon at all is kept whole as the phone.
                        val separator = phoneAndContent.indexOf(':')
                        val content = if (separator >= 0) phoneAndContent.substring(separator + 1) else null
                        val phone = if (separator >= 0) phoneAndContent.substring(0, separator) else phoneAndContent

                       etPhone.setText(phone)
                       etContent.setText(content)
                    }
                }
            }
            else -> {}
        }
        // Puts the cursor at the end of any prefilled text in each field.
        etContent.text?.let{
            etContent.setSelection(it.length)
        }
        etPhone.text?.let{
            etPhone.setSelection(it.length)
        }
        // Focus goes to the phone row when it is shown, which covers URL, phone and message.
        // Otherwise it goes to the content field.
        if(llPhone.visibility == View.VISIBLE){
            etPhone.requestFocus()
        }else{
            etContent.requestFocus()
        }
        tvCreate.clickWithTrigger {


            // This is set on every tap, but onEntityInserted only acts on it when a valid insert
            // id arrives.
            pendingSave = true
            val currentEntity = entity
            // The existing entity is stamped in place before its update call below.
            currentEntity?.timestamp = System.currentTimeMillis()

            val baseString = etContent.text.toString()
            // This default Result encodes the content field. The URL, phone and message branches
            // replace it with their own text.
            qrCodeData = Result(baseString, null, null, BarcodeFormat.QR_CODE)
            when {
                createCodeType?.type == QRCodeType.TEXT || entity?.type == QRCodeType.TEXT -> {
                    codeAction = DefaultResultHandler(this, TextParsedResult(etContent.text.toString(), null), qrCodeData)
                    // An existing entity is updated, and the result screen opens at once with its
                    // own id. A new entry is only saved here, and its screen opens later from
                    // onEntityInserted.
                    if (currentEntity != null) {
                        createViewModel().updateCreateHistory(etContent.text.toString(), currentEntity)
                        ScanQRCodeTxtResultActivity.start(this, qrCodeData, codeAction, true, source = "myCodes", entity, currentEntity.id.toLong(), true)
                    } else {
                        // The new entity is kept so onEntityInserted can pass it to the result
                        // screen.
                        entity = CreateEntity(text = qrCodeData?.text, timestamp = System.currentTimeMillis(), type = QRCodeType.TEXT)
                        EventTracker.instance.logGenerateCodeSucceed(QRCodeType.TEXT.name, etContent.text.toString())
                        // Save the created QR code to the database
                        createViewModel().addCreateHistory(qrCodeData, QRCodeType.TEXT)
                    }
                }
                createCodeType?.type == QRCodeType.CLIPBOARD || entity?.type == QRCodeType.CLIPBOARD -> {
                    if (currentEntity != null) {
                        createViewModel().updateCreateHistory(etContent.text.toString(), currentEntity)
                        ScanQRCodeTxtResultActivity.start(
                            this,
                            qrCodeData,
                            isCreate = true,
                            source = "myCodes",
                            createEntity = entity,
                            insertId = currentEntity.id.toLong(),
                            isCreateSuccess = true
                        )
                    } else {
                        entity = CreateEntity(text = qrCodeData?.text, timestamp = System.currentTimeMillis(), type = QRCodeType.CLIPBOARD)
                        EventTracker.instance.logGenerateCodeSucceed(QRCodeType.CLIPBOARD.name, etContent.text.toString())
                        // Save the created QR code to the database
                        createViewModel().addCreateHistory(qrCodeData, QRCodeType.CLIPBOARD)
                    }
                }
                createCodeType?.type == QRCodeType.URL || entity?.type == QRCodeType.URL -> {
                    val urlStr = etPhone.text.toString()
                    // URL text is taken from the phone row, because that is the field the URL
                    // layout shows.
                    qrCodeData = Result(urlStr, null, null, BarcodeFormat.QR_CODE)
                    codeAction = DefaultResultHandler(this, URIParsedResult(qrCodeData?.text, null), qrCodeData)
                    if (currentEntity != null) {
                        createViewModel().updateCreateHistory(etPhone.text.toString(), currentEntity)
                        ScanQRCodeTxtResultActivity.start(this, qrCodeData, codeAction, true, source = "myCodes", entity, currentEntity.id.toLong(), true)
                    } else {
                        entity = CreateEntity(text = qrCodeData?.text, timestamp = System.currentTimeMillis(), type = QRCodeType.URL)
                        EventTracker.instance.logGenerateCodeSucceed(QRCodeType.URL.name, etPhone.text.toString())
                        // Save the created QR code to the database
                        createViewModel().addCreateHistory(qrCodeData, QRCodeType.URL)
                    }
                }
                createCodeType?.type == QRCodeType.PHONE || entity?.type == QRCodeType.PHONE -> {
                    val phoneStr = etPhone.text.toString()
                    qrCodeData = Result(phoneStr, null, null, BarcodeFormat.QR_CODE)
                    // The parsed result gets the raw number together with a "tel:" URI prefix,
                    // while the saved text stays the raw number.
                    codeAction = DefaultResultHandler(this, TelParsedResult(qrCodeData?.text, "tel:", null), qrCodeData)
                    if (currentEntity != null) {
                        createViewModel().updateCreateHistory(etPhone.text.toString(), currentEntity)
                        ScanQRCodeTxtResultActivity.start(this, qrCodeData, codeAction, true, source = "myCodes", currentEntity, currentEntity.id.toLong(), true)
                    } else {
                        entity = CreateEntity(text = qrCodeData?.text, timestamp = System.currentTimeMillis(), type = QRCodeType.PHONE)
                        EventTracker.instance.logGenerateCodeSucceed(QRCodeType.PHONE.name, etPhone.text.toString())
                        // Save the created QR code to the database
                        createViewModel().addCreateHistory(qrCodeData, QRCodeType.PHONE)
                    }
                }
                createCodeType?.type == QRCodeType.MESSAGE || entity?.type == QRCodeType.MESSAGE -> {
                    // Builds the same "sms:<phone>[:<content>]" form that onCreate parses back.
                    // Phone "555" with content "hi" gives "sms:555:hi". Blank content gives just
                    // "sms:555".
                    var result = StringBuilder("sms:")
                    result.append(etPhone.text.toString()) // Adding the phone number
                    if (!etContent.text.isNullOrBlank()) { // Check if content is not blank
                        result.append(":").append(etContent.text) // Adding the message content
                    }
                    qrCodeData = Result(result.toString(), null, null, BarcodeFormat.QR_CODE)


                    // The handler gets the content field as-is, even when it was left out of the
                    // encoded text for being blank.
                    codeAction = DefaultResultHandler(this, SMSParsedResult(etPhone.text.toString(), null, null, etContent.text.toString()), qrCodeData)
                    if (currentEntity != null) {
                        // The encoded sms string is saved, not the bare phone number.
                        createViewModel().updateCreateHistory(result.toString(), currentEntity)
                        ScanQRCodeMsgResultActivity.start(
                            this,
                            qrCodeData,
                            true,
                            source = "myCodes",
                            currentEntity,
                            currentEntity.id.toLong(),
                            true
                        )
                    } else {
                        entity = CreateEntity(text = qrCodeData?.text, timestamp = System.currentTimeMillis(), type = QRCodeType.MESSAGE)
                        EventTracker.instance.logGenerateCodeSucceed(QRCodeType.MESSAGE.name, result.toString())
                        // Save the created QR code to the database
                        createViewModel().addCreateHistory(qrCodeData, QRCodeType.MESSAGE)
                    }
                }
                else ->{}
            }
        }
        // Closing the screen discards unsaved input.
        ivBack.clickWithTrigger{
            finish()
        }
        etContent.addTextChangedListener(
            TxtTextWatcher(this)
        )

        etPhone.addTextChangedListener(
            TxtInputWatcher(this)
        )

        ivPhone.clickWithTrigger {
            // The picker opens only if READ_CONTACTS is granted. A denial does nothing.
            // PickContact takes no input, so null is passed.
            rxPermissions.requestEach(Manifest.permission.READ_CONTACTS).subscribe { p -> if (p.granted) pickContactLauncher.launch(null) }
        }
    }

    /**
     * Ignores calls while no save is pending, and ignores a null id or -1.
     */
    override fun onEntityInserted(insertId: Long?) {
        if (pendingSave && insertId != null && insertId != -1L) {
            // Cleared before opening the screen, so a second call with the same id opens nothing.
            pendingSave = false

            when {
                // Text, clipboard, URL and phone entries all open the text result screen with the
                // stored entity and the new insert id.
                createCodeType?.type == QRCodeType.TEXT || entity?.type == QRCodeType.TEXT
                        || createCodeType?.type == QRCodeType.CLIPBOARD || entity?.type == QRCodeType.CLIPBOARD
                        || createCodeType?.type == QRCodeType.URL || entity?.type == QRCodeType.URL
                        || createCodeType?.type == QRCodeType.PHONE || entity?.type == QRCodeType.PHONE -> {
                    // Logs the encoded text at debug level.
                    Timber.d("创建：：${qrCodeData?.text}")
                    ScanQRCodeTxtResultActivity.start(this, qrCodeData, codeAction, true, source = "myCodes", entity, insertId, true)
                    // Clearing the entity makes a later create tap build a new entry again rather
                    // than update this one.
                    entity = null
                }

                createCodeType?.type == QRCodeType.MESSAGE || entity?.type == QRCodeType.MESSAGE -> {
                    // Message entries open the message result screen. That call passes no
                    // codeAction.
                    ScanQRCodeMsgResultActivity.start(this, qrCodeData, true, source = "myCodes", entity, insertId, true)
                    entity = null
                }

                else -> {}
            }
        }
    }
}
