/*
 * Shows an email QR code's content as separate rows for recipient, cc, subject and body, parsed
 * from either a mailto URI or a MATMSG string, and wires the actions around it. start opens either
 * this activity or the A variant, depending on LocalConfig.resultViewStyle. onCreate and
 * onNewIntent both run handleEmailIntent, which rebinds the rows, buttons, listeners and the
 * "more" dialog. showQRCode stores the bitmap that the save and share listeners read later.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.MailTo
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.result.actions.BaseResultHandler
import app.result.actions.ResultHandlerFactory
import app.util2.DisplayUtils

import com.google.zxing.BarcodeFormat

import kotlinx.android.synthetic.main.activity_qrcode_email_result.*

import app.typeutil.clickWithTrigger

import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap

import logging.core.Logger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeEmailResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

class ScanQRCodeEmailResultActivity : BaseScanResultActivity() {

    /**
     * Set only by showQRCode; the save and share listeners do nothing while this is null.
     */
    private var qrCodeBitmap: Bitmap? = null
    /**
     * Read from the "isCreate" extra on each intent; when it is true the QR card is shown and the
     * buttons are hidden.
     */
    private var isCreate: Boolean? = false

    /**
     * Cleared and refilled on every handleEmailIntent call, so a repeated intent still yields
     * exactly two buttons.
     */
    private val buttonModels: MutableList<ButtonModel> = ArrayList()
    private val buttonAdapter: ResultButtonAdapter = ResultButtonAdapter()


    override fun showQRCode(bitmap: Bitmap?) {
        qrCodeBitmap = bitmap
        ivQrCode.setImageBitmap(qrCodeBitmap)
    }

    companion object {
        fun start(
            context: Context,
            content: ScanResult?,
            isCreate: Boolean? = null,
            source: String? = null,
            createEntity: CreateEntity? = null,
            insert_id: Long? = null,
            isCreateSuccess: Boolean? = false,
        ) {
            // Falls back to the A variant; only a style of "B" (any case, e.g. "b") opens this
            // class.
            var intent = Intent(context, AScanQRCodeEmailResultActivity::class.java)
            if (LocalConfig.resultViewStyle.equals("B", ignoreCase = true)) intent =
                Intent(context, ScanQRCodeEmailResultActivity::class.java)
            // A null content puts null text and format extras into the intent.
            intent.putExtra("scan_content", content?.text)
            intent.putExtra("barcodeFormat", content?.barcodeFormat)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insert_id)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_email_result
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        handleEmailIntent(intent)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleEmailIntent(intent)
    }

    private fun handleEmailIntent(intent: Intent?) {
        // A missing extra gives false, but a null intent gives null; the check at the end treats
        // both as not created.
        isCreate = intent?.getBooleanExtra("isCreate", false)

        // Empty or missing content closes the screen before any view or listener is bound.
        if (scanContent.isNullOrEmpty()) {
            finish()
            return
        }

        // Non-VIP users are sent to the PRO screen with the "myCodesCus" tag instead of the
        // customiser.
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let { content ->
                    CustomQrcodeActivity.start(this, content, insertId = insertId, createEntity = createEntity)
                }
            } else PROActivity.start(this, "myCodesCus")
        }

        tvTopTitle.text = getString(R.string.email)

        // Only the all-lowercase and all-uppercase prefixes match; a mixed-case prefix skips both
        // branches and leaves the rows unfilled.
        if (scanContent?.startsWith("mailto:") == true || scanContent?.startsWith("MAILTO:") == true) {
            val mailtoText = "mailto:" + scanContent?.substring(7)
            if (MailTo.isMailTo(mailtoText)) {
                val mailto = MailTo.parse(mailtoText)
                // The recipient row is always filled; the cc, subject and body rows are hidden
                // when their field is null or empty.
                clEmail.updateContent(mailto?.to)

                clCc.isVisible = !mailto?.cc.isNullOrEmpty()
                clCc.updateContent(mailto?.cc)

                clSubject.isVisible = !mailto?.subject.isNullOrEmpty()
                clSubject.updateContent(mailto?.subject)

                clBody.isVisible = !mailto?.body.isNullOrEmpty()
                clBody.updateContent(mailto?.body)
            }
        } else if (scanContent?.startsWith("MATMSG:TO:") == true) {
            val scanContent1 = scanContent?.replace("MATMSG:TO", "MATMSG_TO")
            val infoMap: MutableMap<String, String> = HashMap()

            Logger.root.debug("text::$scanContent1")
            val split = scanContent1?.split(";")
            if (split != null) {
                for (info in split) {
                    // Limit 2 keeps later colons in the value, e.g. "BODY:see: x" gives "see: x".
                    // Segments without a colon, such as the empty tail after ";;", are dropped,
                    // and a repeated key keeps its last value.
                    val split1 = info.split(":", limit = 2)
                    if (split1.size >= 2) {
                        infoMap[split1[0]] = split1[1]
                    }
                }
            }

            if (!infoMap["MATMSG_TO"].isNullOrEmpty()) {
                clEmail.updateContent(infoMap["MATMSG_TO"])
            }

            if (!infoMap["SUB"].isNullOrEmpty()) {
                clSubject.updateContent(infoMap["SUB"])
            } else {
                clSubject.isVisible = false
            }

            if (!infoMap["BODY"].isNullOrEmpty()) {
                clBody.updateContent(infoMap["BODY"])
            } else {
                clBody.isVisible = false
            }
        }

        ivBack.clickWithTrigger {
            finish()
        }

        // The handler always gets QR_CODE as its format, whatever scanFormat holds; its action 0
        // is run by the send-email button.
        val resultHandler: BaseResultHandler = ResultHandlerFactory.create(
            this, ScanResult(
                scanContent, null, null, BarcodeFormat.QR_CODE
            )
        )


        buttonModels.clear()
        buttonModels.add(
            ButtonModel(
                ButtonModel.ButtonType.SENDEMAIL,
                R.drawable.icon_result_send_email,
                R.string.send_email
            )
        )

        buttonModels.add(
            ButtonModel(
                ButtonModel.ButtonType.SHOWCODE,
                R.drawable.icon_result_show_code,
                R.string.show_code
            )
        )
        buttonAdapter.setNewInstance(buttonModels)
        recyclerViewButton?.adapter = buttonAdapter

        // The decoration is added only once, so repeated intents don't stack more offsets on the
        // same RecyclerView.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(12)
                outRect.right = DisplayUtils.dp2px(12)

                // The last button gets 12dp below it and every other button 20dp. With the two
                // buttons here, the first gets 20 and the second 12.
                if (position != buttonAdapter.data.size - 1) outRect.bottom =
                    DisplayUtils.dp2px(20)
                else outRect.bottom = DisplayUtils.dp2px(12)
            }
        })

        // Dispatches on the clicked model's button type rather than on its position.
        buttonAdapter.setOnItemClickListener { _, _, position ->
            when (buttonAdapter?.data?.get(position)?.name) {
                ButtonModel.ButtonType.SENDEMAIL -> {
                    resultHandler.performAction(0)
                    clEmail.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }

                ButtonModel.ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(
                        this@ScanQRCodeEmailResultActivity,
                        scanContent,
                        scanFormat,
                        source,
                        QRCodeType.EMAIL.name,
                        true
                    )
                }

                else -> {

                }
            }
        }

        // Re-assigned on every intent, so only the latest listener is active.
        clSave?.mClickListener = {
            qrCodeBitmap?.let { it1 ->
                saveImage(
                    this,
                    it1,
                    scanContent,
                    QRCodeType.EMAIL.name,
                    scanFormat
                )
            }
        }

        clShare?.mClickListener = {
            qrCodeBitmap?.let { it1 ->
                shareBitmap(it1)
            }
        }

        // Captured by the "more" dialog actions below
        var shareContent: String? = String.format(
            "%s - %s\n%s - %s\n%s - %s\n%s - %s",
            clEmail.getTitleText(),
            clEmail.getContentString(),
            clCc.getTitleText(),
            clCc.getContentString(),
            clSubject.getTitleText(),
            clSubject.getContentString(),
            clBody.getTitleText(),
            clBody.getContentString()
        )

        // shareContent is formatted from the four rows after they are filled above, so a hidden
        // row still adds its "title - content" line. The more button is wired only when source
        // isn't "myCodes".
        if (source != "myCodes") {
            val ivMsg = ivMore
            ivMsg?.clickWithTrigger {

                // The three lambdas run in order as copy text, share text and show code, and all
                // of them use the same shareContent string.
                DialogUtils.showScanResultMoreDialog(this,
                    shareContent ?: "",
                    {
                        ShareUtils.copyText(
                            this,
                            shareContent,
                            source,
                            QRCodeType.EMAIL.name,
                            scanFormat
                        )
                    },
                    {
                        ShareUtils.shareText(
                            this,
                            getString(R.string.share),
                            shareContent ?: "",
                            source,
                            QRCodeType.EMAIL.name,
                            scanFormat
                        )
                    },
                    {
                        ShowCodeActivity.start(
                            this,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.EMAIL.name,
                            true
                        )
                    }
                )
            }
        }

        // Only an explicit true counts here; null and false leave the divider and buttons as they
        // are.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            line?.isVisible = false
            recyclerViewButton?.isVisible = false
        }
    }
}
