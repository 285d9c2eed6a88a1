/*
 * Screen for building an email QR code from address, cc, subject and body, either new or by
 * editing a stored CreateEntity passed in the intent. onCreate prefills the form from a mailto
 * entity. The Create tap builds a mailto URI and then takes one of two paths. With an entity it
 * updates that entity and opens the result screen at once. Without one it inserts a new row, and
 * the result screen opens only later, when onEntityInserted gets the new id while pendingSave is
 * still set.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.analytics.EventTracker
import app.create.listeners.EmailAddressWatcher
import app.create.listeners.EmailFieldWatcher
import app.create.listeners.EmailInputWatcher
import app.create.listeners.EmailTextWatcher

import com.google.zxing.BarcodeFormat

import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

import java.util.Locale

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeEmailResultActivity
import qrcode.reader.views.gradient.GradientEditTextView

class CreateQRCodeEmailActivity: BaseCreateActivity() {

    companion object {
        /**
         * Both extras are optional, and with no entity the screen opens an empty form for a new
         * code.
         */
        fun startActivity(
            context: Context,
            creationModel: CreateQRCodeType? = null,
            entity: CreateEntity? = null
        ) {
            Intent(context, CreateQRCodeEmailActivity::class.java).also {
                it.putExtra("create_code_model", creationModel)
                it.putExtra("create_entity", entity)
            }.also(context::startActivity)
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.activity_create_qrcode_email

    var qrCode: ScanResult? = null

    var entity: CreateEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        intent?.getParcelableExtra<CreateQRCodeType>("create_code_model")
        // A non-null entity puts the screen in edit mode: the form is prefilled from it, and
        // saving updates that entity instead of inserting a new one.
        entity = intent.getParcelableExtra("create_entity")


        val create = findViewById<TextView>(R.id.tvCreate)
        val title = findViewById<TextView>(R.id.tvTopTitle)
        val tvEmail = findViewById<TextView>(R.id.tvEmailTitle)
        val tvCcTitle = findViewById<TextView>(R.id.tvCcTitle)
        val tvSubjectTitle = findViewById<TextView>(R.id.tvSubjectTitle)
        val tvBodyTitle = findViewById<TextView>(R.id.tvBodyTitle)

        val etEmail = findViewById<GradientEditTextView>(R.id.etEmail)
        val etCc = findViewById<GradientEditTextView>(R.id.etCc)
        val etSubject = findViewById<GradientEditTextView>(R.id.etSubject)
        val etBody = findViewById<GradientEditTextView>(R.id.etBody)

        create.visibility = View.VISIBLE
        create.isEnabled = false
        title.text = getString(R.string.email)
        tvEmail.text = getString(R.string.email).uppercase(Locale.getDefault())
        tvCcTitle.text = getString(R.string.cc).uppercase(Locale.getDefault())
        tvSubjectTitle.text = getString(R.string.subject).uppercase(Locale.getDefault())
        tvBodyTitle.text = getString(R.string.body).uppercase(Locale.getDefault())
        bindEditTextFocus(etEmail)
        bindEditTextFocus(etCc)
        bindEditTextFocus(etSubject)
        bindEditTextFocus(etBody)
        etEmail.requestFocus()

        if (entity != null) {
            // load entity
            val entity = entity ?: return
            // Stored text that is not a mailto URI leaves all four fields empty.
            if (MailTo.isMailTo(entity.text)) {
                val mailTo = MailTo.parse(entity.text)
                if (mailTo != null && !mailTo.to.isNullOrEmpty()) {
                    etEmail.setText(mailTo.to)
                    etEmail.setSelection(mailTo.to.length)
                }
                etCc.setText(mailTo?.cc)
                etSubject.setText(mailTo?.subject)
                etBody.setText(mailTo?.body)
            }
        }



        create.clickWithTrigger {
            // Marks that the next usable insertedId belongs to this tap; onEntityInserted ignores
            // ids while this is false.
            pendingSave = true

            val email = etEmail.text.toString()
            val cc = etCc.text.toString()
            val subject = etSubject.text.toString()
            val body = etBody.text
            val mailTo = "mailto:$email?cc=$cc&subject=${Uri.encode(subject)}&body=${Uri.encode(body.toString())}"
            qrCode = ScanResult(mailTo, null, null, BarcodeFormat.QR_CODE)


            // Edit path: the stored row gets the new text and timestamp, and the result screen
            // opens right away with the entity's existing id.
            if (entity != null) {
                entity!!.timestamp = System.currentTimeMillis()
                createViewModel.updateCreateHistory(mailTo, entity!!)
                ScanQRCodeEmailResultActivity.start(
                    this,
                    qrCode,
                    true,
                    "myCodes",
                    entity,
                    entity!!.id.toLong(),
                    true
                )
            } else {
                val type = QRCodeType.EMAIL
                // Insert path: the new entity is kept in the field so that onEntityInserted can
                // pass it to the result screen once the database id is known.
                entity = CreateEntity(
                    text = qrCode?.text, timestamp = System.currentTimeMillis(), type = type
                )
                EventTracker
                    .logGenerateCodeSucceed(
                        type.name,
                        mailTo
                    )
                // No navigation happens here; it waits for the inserted id to reach
                // onEntityInserted.
                createViewModel.addCreateHistory(qrCode, type)
            }
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }

        etEmail.addTextChangedListener(EmailTextWatcher(this))
        etCc.addTextChangedListener(EmailFieldWatcher(this))
        etSubject.addTextChangedListener(EmailInputWatcher(this))
        etBody.addTextChangedListener(EmailAddressWatcher(this))
    }

    override fun onEntityInserted(insertId: Long?) {
        if (!pendingSave) {
            return
        }
        // A null or -1 id gives no usable row, so pendingSave stays set and a later valid id can
        // still open the result.
        if (insertId == null || insertId == -1L) {
            return
        }
        // Cleared before navigating, so a repeated emission does not open a second result screen,
        // and clearing entity afterwards sends the next tap down the insert path.
        pendingSave = false
        ScanQRCodeEmailResultActivity.start(
            this, qrCode, true, "myCodes", entity, insertId, true
        )
        // consume the entity
        entity = null
    }

}
