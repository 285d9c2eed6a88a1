/*
 * Shows a scanned or created SMS-style QR code. It splits the scanned text into a phone number and
 * a message, fills two title/content rows, and wires buttons to dial, send an SMS, copy, save,
 * share, open the more menu and customize the code. initView does all of this and runs from
 * onCreate after Bootstrap.init, then again from onNewIntent, so each new intent resets the texts
 * and listeners. showQRCode keeps the bitmap that the save and share buttons use, and those
 * buttons do nothing until it has been called.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import lib.ui.setup.Bootstrap
import app.typeutil.clickWithTrigger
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

class AScanQRCodeMsgResultActivity : BaseScanResultActivity() {

    private var phone: String? = null
    private var message: String? = null
    private var qrBitmap: Bitmap? = null
    /**
     * Null when initView gets a null intent, and that counts as false at the visibility check near
     * the end of initView.
     */
    private var isCreate: Boolean? = false

    companion object {}

    /**
     * The stored bitmap feeds the save and share buttons, which skip their work while it is null.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        this.qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(this.qrBitmap)
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_msg_result
    }

    fun initView(intent: Intent?) {
        isCreate = intent?.getBooleanExtra("isCreate", false)
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            // VIP users open the customizer with the current content. Everyone else is sent to the
            // PRO screen with the "myCodesCus" tag.
            if (LocalConfig.isVip) {
                // With no scanContent, VIP clicks do nothing.
                scanContent?.let {
                    CustomQrcodeActivity.start(
                        this,
                        it,
                        null,
                        insertId,
                        createEntity
                    )
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }
        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.message)
        // The optional add button is reused as a call button for this type.
        findViewById<TextView>(R.id.tvAdd).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAdd).text = getString(R.string.call)
        findViewById<TextView>(R.id.tvSend).text = getString(R.string.send_messages)

        // Parse phone and message
        val str = scanContent?.substring(scanContent?.indexOf(":")?.plus(1) ?: 0)
        // str drops everything up to the first colon, so "SMSTO:123:hi" becomes "123:hi". With no
        // colon, indexOf gives -1 and the whole string is kept. The helper splits at the first '&'
        // if there is one, else at the first ':'. So "123:hi" gives ("123", "hi") and
        // "123&body=hi" gives ("123", "hi").
        fun getPhoneNumAndMessage(str: String): Pair<String, String?> {
            val colonIndex = str.indexOf(':')
            val ampersandIndex = if (str.contains("&")) str.indexOf("&") else colonIndex

            return if (ampersandIndex >= 0) {
                val phoneNumber = str.substring(0, ampersandIndex)
                var messageContent = str.substring(ampersandIndex + 1)
                // Only the text after the first '=' is kept, so "body=a=b" becomes "a=b".
                if (messageContent.contains("=")) {
                    messageContent = messageContent.substring(messageContent.indexOf("=") + 1)
                }
                phoneNumber to messageContent
            } else {
                // No separator: the message keeps its current value
                str to message
            }
        }
        // A null scanContent leaves str null, and toString turns it into the text "null".
        val result = getPhoneNumAndMessage(str.toString())
        phone = result.first
        message = result.second

        val clPhone = findViewById<CustomTitleTextView>(R.id.clPhone)
        clPhone.setContentText(phone)
        // An empty or null message hides the message row instead of showing a blank value.
        if (message?.isNotEmpty() == true) {
            findViewById<CustomTitleTextView>(R.id.clMessage).setContentText(message)
        } else {
            findViewById<CustomTitleTextView>(R.id.clMessage).visibility = View.GONE
        }
        val clMessage = findViewById<CustomTitleTextView>(R.id.clMessage)

        bindAdLabel(
            clPhone.getContentString(),
            R.drawable.icon_call_phone,
            clPhone.getImageView(),
            clPhone.getTextContentView(),
            clPhone.getTextContentViewId()
        )
        bindAdLabel(
            clMessage.getContentString(),
            R.drawable.icon_copy_result,
            clMessage.getImageView(),
            clMessage.getTextContentView(),
            clMessage.getTextContentViewId()
        )
        clPhone.mClickListener = {
            dialNumber(clPhone.getContentString())
            clPhone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        clMessage.mClickListener = {
            ShareUtils.copyText(
                this,
                clMessage.getContentString(),
                source,
                QRCodeType.MESSAGE.name,
                scanFormat
            )
            clPhone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        // Event listeners
        // Save QR code as image
        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let { saveImage(this, it, scanContent, QRCodeType.MESSAGE.name, scanFormat) }
        }

        // Share QR code image
        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let { shareBitmap(it) }
        }

        // Send message to phone number
        findViewById<GradientTextView>(R.id.tvSend).clickWithTrigger {
            // Sending reads the text the rows currently display, not the parsed fields.
            sendSms(clPhone.getContentString(), clMessage.getContentString())
        }

        // Dial phone number
        findViewById<GradientTextView>(R.id.tvAdd).clickWithTrigger {
            // Dialing uses the parsed phone field and is skipped when it is null.
            phone?.let { it1 ->
                dialNumber(
                    it1
                )
            }
        }
        // Built once per initView from the row titles and the parsed values. For example, titles
        // "Phone" and "Message" give "Phone - 123\nMessage - hi".
        val shareContent =
            "%s - %s\n%s - %s".format(clPhone.getTitleText(), phone, clMessage.getTitleText(), message)
        // The more menu is wired only when the result did not come from "myCodes". Its three
        // callbacks copy the summary, share it, and show the code full screen.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger {
                DialogUtils.showScanResultMoreDialog(
                    this,
                    shareContent,
                    {
                        ShareUtils.copyText(
                            this,
                            shareContent,
                            source,
                            QRCodeType.MESSAGE.name,
                            scanFormat
                        )
                    },
                    {
                        ShareUtils.shareText(
                            this,
                            getString(R.string.share),
                            shareContent,
                            source,
                            QRCodeType.MESSAGE.name,
                            scanFormat
                        )
                    },
                    {
                        AShowCodeActivity.start(
                            this,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.MESSAGE.name,
                            true
                        )
                    })
            }
        }
        // The QR-code panel is only ever made visible here, never hidden.
        if (isCreate == true) {
            findViewById<GradientConstraintLayout>(R.id.clQRCode).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bootstrap.init runs before initView, so the views are set up after that initialization.
        Bootstrap.init(this)
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent is handed straight to initView, which reads isCreate from it and rebinds
        // every row and listener.
        initView(intent)
    }

}
