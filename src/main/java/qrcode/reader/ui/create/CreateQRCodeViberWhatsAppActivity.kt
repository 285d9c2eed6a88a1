/*
 * Builds a Viber or WhatsApp deep-link QR code from a country code and a phone number, then either
 * updates an existing saved code or stores a new one. onCreate reads the code type and any
 * existing entity from the extras that Launcher.launch sets, fills the fields and wires up the
 * create button. For an existing entity, the result screen opens at once and the history update
 * runs in a coroutine. For a new code, the entity is inserted and the result screen waits for
 * onEntityInserted to deliver the new row id. pendingSave, entity and result carry state from the
 * click handler to that callback.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.analytics.EventTracker
import app.create.listeners.CodeTextWatcher
import app.create.listeners.PhoneNumberTextWatcher
import app.scan.util.BarcodeHelper
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_create_qrcode_viber_whatsapp.*
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import com.google.zxing.Result as ScanResult
import kotlinx.coroutines.launch
import lib.ui.setup.Bootstrap
import qrcode.reader.viewmodels.addCreateCodeHistory
import qrcode.reader.viewmodels.updateCreateCodeHistory
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeViberWhatsAppResultActivity

class CreateQRCodeViberWhatsAppActivity : BaseCreateActivity() {

    private val requester = PermissionRequester(this)

    override fun getLayoutRes() = R.layout.activity_create_qrcode_viber_whatsapp
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)

        // These keys must match the ones Launcher.launch writes, or both values stay null.
        codeType = intent?.getParcelableExtra("create_code_model")
        entity = intent?.getParcelableExtra("create_entity")

        tvCreate.visibility = View.VISIBLE
        tvCreate.isEnabled = false

        codeType?.getTextString(codeType?.type)?.let {
            tvTopTitle.text = getString(it)
        }

        etPhoneNumber.requestFocus()
        // Prefills the device's country code; an entity being edited overwrites it below.
        etCode.setText(BarcodeHelper.getCountryCode(this).toString())


        tvPhoneTitle.text = getString(R.string.phone_number)
        bindEditTextLayoutFocus(etPhoneNumber, llPhone)
        ivClear.clickWithTrigger {
            etPhoneNumber.setText("")
        }

        tvCreate.isEnabled = false
        // When editing, the entity's own type picks the title, replacing the one set from
        // codeType, and the cursor moves to the end of the stored number.
        entity?.let {
            if (it.type == QRCodeType.VIBER) {
                tvTopTitle.text = getString(R.string.viber)
            } else {
                tvTopTitle.text = getString(R.string.whatsapp)
            }
            etCode.setText(it.code)
            etPhoneNumber.setText(it.phoneNumber)
            it.phoneNumber?.let { s -> etPhoneNumber.setSelection(s.length) }
        }

        tvCreate.clickWithTrigger {
            pendingSave = true

            val code = entity
            // An empty country code falls back to the device's one
            val countryCode = etCode.text.toString().let {
                if (it.isEmpty()) {
                    "${BarcodeHelper.getCountryCode(this)}"
                }else{
                    it
                }
            }

            val text = if (codeType?.type == QRCodeType.VIBER || entity?.type == QRCodeType.VIBER) {
                "viber://add?number=+${countryCode}${etPhoneNumber.text}"
            } else if (codeType?.type == QRCodeType.WHATSAPP || entity?.type == QRCodeType.WHATSAPP) {
                "whatsapp://send?phone=+${countryCode}${etPhoneNumber.text}"
            } else {
                null
            }
            result = ScanResult(text, null, null, BarcodeFormat.QR_CODE)

            // An id of 0 marks an entity that was never saved, so it takes the insert branch.
            if (code != null && code.id.toLong() != 0L) {
                code.timestamp = System.currentTimeMillis()
                // The row id is already known, so the result screen can open before the update
                // finishes.
                ScanQRCodeViberWhatsAppResultActivity.start(
                    this,
                    result,
                    code,
                    code.id.toLong(),
                    true,
                    "myCodes",
                    true
                )

                lifecycleScope.launch {
                createViewModel.updateCreateCodeHistory(
                    text ?: "",
                    code,
                    countryCode,
                    etPhoneNumber.text.toString()
                )
                }
            } else {
                // Kept in the field so onEntityInserted can pass it to the result screen together
                // with the new id. The type defaults to VIBER when codeType is absent.
                entity = CreateEntity(
                    text = result?.text,
                    timestamp = System.currentTimeMillis(),
                    type = codeType?.type ?: QRCodeType.VIBER
                )
                EventTracker.instance.logGenerateCodeSucceed(codeType?.type?.name, text)
                codeType?.type?.let {
                    // A row is only inserted when codeType carries a type. result was assigned
                    // just above, so the non-null assertion holds.
                    val history = CreateEntity(text = result!!.text, timestamp = System.currentTimeMillis(), type = it,
                        code = countryCode, phoneNumber = etPhoneNumber.text.toString())
                    lifecycleScope.launch { createViewModel.addCreateCodeHistory(history) }
                }
            }

        }

        ivBack.clickWithTrigger {
            finish()
        }

        etPhoneNumber.addTextChangedListener(CodeTextWatcher(this))
        etCode.addTextChangedListener(PhoneNumberTextWatcher(this))
    }

    companion object Launcher {
        /**
         * Both arguments are optional. An edit passes the entity, and a new code passes the type.
         */
        fun launch(context: Context, type: CreateQRCodeType? = null, entity: CreateEntity? = null) {
            val intent = Intent(context, CreateQRCodeViberWhatsAppActivity::class.java)
            intent.putExtra("create_code_model", type)
            intent.putExtra("create_entity", entity)
            context.startActivity(intent)
        }
    }

    private var codeType: CreateQRCodeType? = null
    private var entity: CreateEntity? = null
    private var result: ScanResult? = null

    override fun onEntityInserted(insertId: Long?) {
        // The insert callback is ignored unless a create click is pending and the id is valid,
        // since -1 marks a failed insert.
        if (pendingSave && insertId != null && insertId != -1L) {
            pendingSave = false
            ScanQRCodeViberWhatsAppResultActivity.start(
                this,
                result,
                entity,
                insertId,
                true,
                "myCodes",
                true
            )
            // Clearing the entity makes the next click build a fresh entity through the insert
            // branch.
            entity = null
        }
    }
}
