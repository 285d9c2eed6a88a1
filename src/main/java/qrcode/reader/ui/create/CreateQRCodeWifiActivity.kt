/*
 * Builds a Wi-Fi QR code from a network name, password, encryption choice and hidden flag, either
 * as a new code or by editing a CreateEntity passed in the launch intent. onCreate fills the form,
 * parsing an existing entity's text with ZXing's WifiResultParser, then wires the create button,
 * text watchers and radio listener. A new code is stored through createViewModel.addCreateHistory,
 * and the result screen opens later in onEntityInserted once a usable row id returns, with
 * pendingSave linking the click to that callback. An edited code opens the result screen at once
 * and updates its history row.
 */
package qrcode.reader.ui.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat

import app.analytics.EventTracker
import app.create.listeners.WifiNameTextWatcher
import app.create.listeners.WifiPasswordTextWatcher
import app.create.listeners.WifiSecurityListener

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.client.result.WifiResultParser
import lib.ui.setup.Bootstrap

import java.util.Locale

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeWifiResultActivity
import qrcode.reader.views.gradient.GradientEditTextView

class CreateQRCodeWifiActivity : BaseCreateActivity() {

    /**
     * The last Result built by the create button, handed to the result screen from
     * onEntityInserted.
     */
    var qrData: Result? = null

    /**
     * Label text of the chosen encryption button, written into the T: field; onCreate always
     * assigns it before the create button can read it.
     */
    lateinit var encryption: String

    /**
     * Null means the next click creates a new code; non-null means the click takes the edit path
     * for this entity.
     */
    var entity: CreateEntity? = null

    private val viewCache = HashMap<Int, View>()

    override fun getLayoutRes(): Int {
        return R.layout.activity_create_qrcode_wifi
    }

    /**
     * Acts only when this screen's click set pendingSave and the row id is neither null nor -1.
     * Clearing the flag first keeps a repeated callback from opening a second result screen.
     * Clearing entity afterwards sends the next click down the new-code path again.
     */
    override fun onEntityInserted(rowId: Long?) {
        if (pendingSave && rowId != null && rowId != -1L) {
            pendingSave = false
            ScanQRCodeWifiResultActivity.start(this, qrData, true, "myCodes", entity, rowId, true)
            entity = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)

        val codeType = intent?.getParcelableExtra<CreateQRCodeType>("create_code_model")
        entity = intent?.getParcelableExtra("create_entity")

        val tvCreate = findViewCached<TextView>(R.id.tvCreate)
        tvCreate.visibility = View.VISIBLE
        tvCreate.isEnabled = false

        findViewCached<TextView>(R.id.tvTopTitle).text = getString(R.string.wifi)
        findViewCached<TextView>(R.id.tvWifiNameTitle).text =
            getString(R.string.network_name).uppercase(Locale.getDefault())
        findViewCached<TextView>(R.id.tvPwdTitle).text = getString(R.string.password).uppercase(Locale.getDefault())
        findViewCached<TextView>(R.id.tvEncryptionTitle).text =
            getString(R.string.encryption).uppercase(Locale.getDefault())
        findViewCached<TextView>(R.id.tvHiddenTitle).text = getString(R.string.hidden).uppercase(Locale.getDefault())

        bindEditTextFocus(findViewCached<GradientEditTextView>(R.id.etWifiName))
        bindEditTextFocus(findViewCached<GradientEditTextView>(R.id.etPassword))

        findViewCached<GradientEditTextView>(R.id.etWifiName).requestFocus()

        // WPA is the default, and encryption is read from its label here so it has a value even
        // when no entity is being edited.
        findViewCached<RadioButton>(R.id.radioWpa).isChecked = true
        encryption = findViewCached<RadioButton>(R.id.radioWpa).text.toString()

        entity?.let {
            val qrData =
                Result(it.text, null, null, BarcodeFormat.QR_CODE)
            val wifiConfig: WifiParsedResult = WifiResultParser().parse(qrData)
            if (null != wifiConfig.ssid) {
                findViewCached<GradientEditTextView>(R.id.etWifiName).setText(wifiConfig.ssid)
                findViewCached<GradientEditTextView>(R.id.etWifiName).setSelection(wifiConfig.ssid.length)
            }
            findViewCached<EditText>(R.id.etPassword).setText(wifiConfig.password)
            val encry: String? = wifiConfig.networkEncryption
            // The parsed encryption string is compared with the button labels, so a match needs
            // the label text to equal it exactly; anything else, null included, selects None.
            if (encry == findViewCached<RadioButton>(R.id.radioWep).text) {
                findViewCached<RadioButton>(R.id.radioWep).isChecked = true
            } else if (encry == findViewCached<RadioButton>(R.id.radioWpa).text) {
                findViewCached<RadioButton>(R.id.radioWpa).isChecked = true
            } else {
                findViewCached<RadioButton>(R.id.radioNone).isChecked = true
            }
            // the group's listener is only set below, so the restored type is taken here
            encryption = findViewCached<RadioButton>(findViewCached<RadioGroup>(R.id.radioGroup).checkedRadioButtonId).text.toString()
            findViewCached<SwitchCompat>(R.id.switchHidden).isChecked = wifiConfig.isHidden
        }

        tvCreate.clickWithTrigger {
            // Set before the insert is requested so onEntityInserted knows the insert came from
            // this click.
            pendingSave = true

            val wifiName = findViewCached<GradientEditTextView>(R.id.etWifiName).text.toString()
            val wifiPassword = findViewCached<GradientEditTextView>(R.id.etPassword).text.toString()
            val wifiHidden = findViewCached<SwitchCompat>(R.id.switchHidden).isChecked
            // Fields are escaped but T and H are not. Example: name "My;Net", password "a:b",
            // encryption WPA, not hidden gives WIFI:S:My\;Net;P:a\:b;T:WPA;H:false.
            val qrCodeRaw = "WIFI:S:${escapeWifiField(wifiName)};P:${escapeWifiField(wifiPassword)};T:$encryption;H:$wifiHidden"
            qrData = Result(
                qrCodeRaw,
                null, null,
                BarcodeFormat.QR_CODE
            )

            if (entity == null) {
                entity = CreateEntity(
                    text = qrData?.text,
                    timestamp = System.currentTimeMillis(),
                    type = QRCodeType.WIFI
                )
                // The logged text leaves out the password and uses the unescaped name.
                EventTracker.logGenerateCodeSucceed(
                    QRCodeType.WIFI.name,
                    "WIFI:S:$wifiName;T:$encryption;H:$wifiHidden"
                )
                // The result screen is not opened here; it waits for onEntityInserted to report
                // the new row id.
                createViewModel.addCreateHistory(qrData, QRCodeType.WIFI)
            } else {
                // Edit path: the timestamp is refreshed, the result screen opens with the entity's
                // existing id, and the history row is then updated with the new raw text.
                entity?.let {
                    it.timestamp = System.currentTimeMillis()
                    ScanQRCodeWifiResultActivity.start(this, qrData, true, "myCodes", it, it.id.toLong(), true)
                    this.createViewModel.updateCreateHistory(qrCodeRaw, it)
                }
            }
        }

        findViewCached<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }

        // each field's watcher checks the other field
        findViewCached<GradientEditTextView>(R.id.etWifiName).addTextChangedListener(
            WifiPasswordTextWatcher(
                this
            )
        )
        findViewCached<GradientEditTextView>(R.id.etPassword).addTextChangedListener(
            WifiNameTextWatcher(
                this
            )
        )
        findViewCached<RadioGroup>(R.id.radioGroup)
            .setOnCheckedChangeListener(WifiSecurityListener(this))
    }


    // Escapes the characters that are reserved in a WIFI: code field
    private fun escapeWifiField(value: String): String {
        // The backslash is replaced first so the backslashes added for ;, , and : are not doubled
        // again. Example: a;b\c becomes a\;b\\c.
        return value.replace("\\", "\\\\")
            .replace(";", "\\;")
            .replace(",", "\\,")
            .replace(":", "\\:")
    }

    // Looks a view up once and keeps it by its id
    @Suppress("NOTHING_TO_INLINE")
    private inline fun <T : View> Activity.findViewCached(@IdRes id: Int): T {
        // The first call for an id runs findViewById and stores the view; later calls return the
        // stored one. The cast is unchecked, so asking for the wrong type fails where the result
        // is used.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById<T>(id) as View } as T
    }

    companion object {
        /**
         * Both extras may be null; a null entity makes the screen create a new code rather than
         * edit one.
         */
        fun start(
            context: Context,
            model: CreateQRCodeType? = null,
            entity: CreateEntity? = null
        ) {
            val intent = Intent(context, CreateQRCodeWifiActivity::class.java)
            intent.putExtra("create_code_model", model)
            intent.putExtra("create_entity", entity)
            context.startActivity(intent)
        }

    }
}
