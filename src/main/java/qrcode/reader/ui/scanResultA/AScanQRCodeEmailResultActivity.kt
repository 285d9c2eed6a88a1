/*
 * Shows an email QR code's content. It reads either a mailto: URI or a MATMSG record into
 * recipient, cc, subject and body rows, and hides rows whose field is missing. initView runs from
 * both onCreate and onNewIntent, so each new intent rebinds the rows and every click listener.
 * Save and share use the bitmap stored by showQRCode, and do nothing until one has been set. An
 * isCreate flag from the intent decides whether the QR preview panel is visible.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View

import logging.core.Logger
import app.result.actions.ResultHandlerFactory
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

import com.google.zxing.BarcodeFormat

import kotlinx.android.synthetic.main.a_activity_qrcode_email_result.*

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import app.typeutil.clickWithTrigger

class AScanQRCodeEmailResultActivity : BaseScanResultActivity() {
    /**
     * Last bitmap passed to showQRCode. The save and share clicks are skipped while it is null.
     */
    private var qrBitmap: Bitmap? = null
    private var isCreate = false

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_email_result
    }

    private fun initView(intent: Intent?) {
        // A null intent or a missing extra both give false.
        isCreate = intent?.getBooleanExtra("isCreate", false) ?: false
        val qrcode = scanContent
        // Empty content closes the screen before any listener is bound.
        if (qrcode.isNullOrEmpty()) {
            finish()
            return
        }
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                // If scanContent is null when clicked, the click does nothing. Non-VIP users are
                // sent to the PRO screen instead.
                CustomQrcodeActivity.start(this, scanContent ?: return@clickWithTrigger, source, insertId, createEntity)
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }
        tvTopTitle.text = getString(R.string.email)
        if (qrcode != null && (qrcode.startsWith("mailto:") || qrcode.startsWith("MAILTO:"))) {
            val mailUri = "mailto:" + qrcode.substring(7)
            if (MailTo.isMailTo(mailUri)) {
                val mailto = MailTo.parse(mailUri)
                clEmail.setContentText(mailto?.to)
                // Each optional row is hidden when its field is empty. If isMailTo rejects the
                // URI, all rows keep their current state.
                clCc.visibility = if (mailto?.cc.isNullOrEmpty()) View.GONE else View.VISIBLE
                clCc.setContentText(mailto?.cc)
                clSubject.visibility = if (mailto?.subject.isNullOrEmpty()) View.GONE else View.VISIBLE
                clSubject.setContentText(mailto?.subject)
                clBody.visibility = if (mailto?.body.isNullOrEmpty()) View.GONE else View.VISIBLE
                clBody.setContentText(mailto?.body)
            }
        } else if (qrcode != null && qrcode.startsWith("MATMSG:TO:")) {
            // Rename the header key so the recipient splits like the other KEY:value fields
            val result = qrcode.replace("MATMSG:TO", "MATMSG_TO")
            val fields = result.split(";")
            val map = HashMap<String, String>()
            Logger.log("text::$result")
            fields.forEach { field ->
                val keyValue = field.split(":", limit = 2)
                if (keyValue.size >= 2) map[keyValue[0]] = keyValue[1]
            }
            if (!map["MATMSG_TO"].isNullOrEmpty()) {
                clEmail.setContentText(map["MATMSG_TO"])
            }
            if (!map["SUB"].isNullOrEmpty()) {
                clSubject.setContentText(map["SUB"])
            } else {
                clSubject.visibility = View.GONE
            }
            if (!map["BODY"].isNullOrEmpty()) {
                clBody.setContentText(map["BODY"])
            } else {
                clBody.visibility = View.GONE
            }
        }
        tvSend.text = getString(R.string.send_email)

        ivBack.clickWithTrigger {
            finish()
        }

        // Wraps the raw text in a zxing Result with no bytes or points, so the factory can choose
        // a handler. Both the email row and the Send button run that handler's action 0.
        val rawResult = ScanResult(scanContent, null, null, BarcodeFormat.QR_CODE)
        val resultHandler = ResultHandlerFactory.create(this, rawResult)
        bindAdLabel(clEmail?.getContentString(), R.drawable.icon_send_email, clEmail?.getImageView(), clEmail?.getTextContentView(), clEmail?.getTextContentViewId())
        clEmail.mClickListener = {
            resultHandler.performAction(0)
            clEmail.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        tvSend.clickWithTrigger {
            resultHandler.performAction(0)
        }
        clSave.clickWithTrigger {
            qrBitmap?.let {
                saveImage(this, it, scanContent, QRCodeType.EMAIL.name, scanFormat)
            }
        }
        clShare.clickWithTrigger {
            qrBitmap?.let {
                shareBitmap(it)
            }
        }
        // Built once, after the rows are filled. Hidden rows are still included, with whatever
        // content they hold.
        val copyText =
            "${clEmail.getTitleText()} - ${clEmail.getContentString()}\n${clCc.getTitleText()} - ${clCc.getContentString()}\n${clSubject.getTitleText()} - ${clSubject.getContentString()}\n${clBody.getTitleText()} - ${clBody.getContentString()}"
        // The More menu is bound only when the screen was not opened from "myCodes".
        if (source != "myCodes") {
            this.ivMore?.clickWithTrigger {
                DialogUtils.showScanResultMoreDialog(this, copyText,
                    copyCallBack = {
                        ShareUtils.copyText(this, copyText, source, QRCodeType.EMAIL.name, scanFormat)
                    },
                    shareCallBack = {
                        ShareUtils.shareText(this, getString(R.string.share), copyText, source, QRCodeType.EMAIL.name, scanFormat)
                    },
                    showCodeCallBack = {
                        AShowCodeActivity.start(this, scanContent, scanFormat, source, QRCodeType.EMAIL.name, true)
                    })
            }
        }
        // The QR preview is shown only when the intent marks this code as newly created.
        if (isCreate) {
            clQRCode.visibility = View.VISIBLE
        } else {
            clQRCode.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)

        // Runs after Bootstrap.init, with the launching intent.
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-parses and rebinds all listeners for the incoming intent, replacing those set
        // earlier.
        initView(intent)
    }

    companion object {

    }
}
