/*
 * Shows the result screen for a scanned or created SMS code: it splits the scanned text into a
 * phone number and a message, shows both, and offers send, copy, call, show-code, save and share
 * actions. start chooses between this screen and the A-style screen and passes the scan data as
 * extras. onCreate and onNewIntent both run initView, which rebuilds the button list and
 * reattaches the click handlers. showQRCode stores the bitmap in qrBitmap, and the save and share
 * handlers read it later; until it is set, those buttons do nothing.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.util2.DisplayUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import com.google.zxing.Result
import lib.ui.setup.Bootstrap

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeMsgResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.gradient.GradientConstraintLayout

/**
 * Layout-B result screen for message codes; the layout comes from getLayoutRes.
 */
class ScanQRCodeMsgResultActivity : BaseScanResultActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_msg_result
    }

    companion object {
        fun start(
            context: Context,
            scanResult: Result?,
            isCreate: Boolean? = false,
            source: String? = null,
            createEntity: CreateEntity? = null,
            insertId: Long? = null,
            isCreateSuccess: Boolean? = false
        ) {
            // The A-style screen is the default; only a resultViewStyle equal to "B", ignoring
            // case, opens this class.
            var styleB = Intent(context, AScanQRCodeMsgResultActivity::class.java)
            if (LocalConfig.resultViewStyle.equals("B", true)) {
                styleB = Intent(context, ScanQRCodeMsgResultActivity::class.java)
            }

            // When scanResult is null, the content and format extras are put as null.
            styleB.putExtra("scan_content", scanResult?.text)
            styleB.putExtra("barcodeFormat", scanResult?.barcodeFormat)
            styleB.putExtra("isCreate", isCreate)
            styleB.putExtra("source", source)
            styleB.putExtra("createEntity", createEntity)
            styleB.putExtra("insert_id", insertId)
            styleB.putExtra("isCreateSuccess", isCreateSuccess)

            context.startActivity(styleB)
        }
    }

    private var qrBitmap: Bitmap? = null
    private var phone: String? = null
    private var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(bitmap)
    }

    private fun initView(intent: Intent?) {
        // A null intent leaves isCreate null, which the check at the end treats like false.
        isCreate = intent?.getBooleanExtra("isCreate", false)

        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            if (LocalConfig.isVip) {
                // With no scanned content the click does nothing; users who are not VIP are sent
                // to the PRO screen instead.
                CustomQrcodeActivity.start(this, scanContent ?: return@clickWithTrigger, insertId = insertId, createEntity = createEntity)
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.message)

        // Drop the scheme, then split phone and message at ':' or '&', removing any "key=" prefix from the message
        phone = scanContent?.let { it.substring(it.indexOf(":") + 1) }.toString()

        // Example: "SMSTO:12345:Hello" first becomes "12345:Hello", so start is 5, message becomes
        // "Hello" and phone becomes "12345".
        var start = phone?.indexOf(':')

        // An '&' takes priority over ':'. For example, "sms:12345&body=Hi" becomes
        // "12345&body=Hi", which splits at index 5; the '=' step then cuts "body=Hi" down to "Hi".
        if (phone?.contains("&") == true) {
            start = phone?.indexOf("&")
        }
        // indexOf returns -1 when there is no separator, so the whole remaining text stays in
        // phone and message is not changed here.
        if (start != null && start >= 0) {
            message = phone?.substring(start + 1)
            if (message?.contains("=") == true) {
                if (message?.indexOf("=") != null) {
                    message = message?.substring((message?.indexOf("=") ?: 0) + 1)
                }
            }
            phone = phone?.substring(0, start)
        }

        findViewById<CustomLeftTitleTextView>(R.id.clPhone).updateContent(phone)
        // With no message, the message row is hidden rather than shown empty.
        if (message.isNullOrEmpty()) {
            findViewById<CustomLeftTitleTextView>(R.id.clMessage).visibility = View.GONE
        } else {
            findViewById<CustomLeftTitleTextView>(R.id.clMessage).updateContent(message)
        }

        // Clearing the list first keeps a repeated initView (from onNewIntent) from adding the
        // four buttons twice.
        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.SENDMESSAGE, R.drawable.icon_result_send_msg, R.string.send_messages))
        buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_messages))
        buttons.add(ButtonModel(ButtonModel.ButtonType.CALL, R.drawable.icon_result_call, R.string.call))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))

        buttonAdapter.setNewInstance(buttons)

        findViewById<RecyclerView>(R.id.recyclerViewButton)?.adapter = buttonAdapter
        // The decoration is added only while none exists, so a repeated initView does not stack
        // offsets.
        if (findViewById<RecyclerView>(R.id.recyclerViewButton)?.itemDecorationCount == 0) findViewById<RecyclerView>(R.id.recyclerViewButton)
            ?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // The last button gets 12dp below it and every other button gets 20dp; all
                    // buttons get 8dp on each side.
                    when (parent.getChildAdapterPosition(view)) {
                        buttonAdapter.data.size - 1 -> {
                            outRect.bottom = DisplayUtils.dp2px(12)
                        }
                        else -> {
                            outRect.bottom = DisplayUtils.dp2px(20)
                        }
                    }
                    outRect.left = DisplayUtils.dp2px(8)
                    outRect.right = DisplayUtils.dp2px(8)
                }
            })

        buttonAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = buttonAdapter.data[position]

                when (item?.name) {
                    // Copies the text shown in the message row, not the phone number, then gives
                    // haptic feedback on the phone row.
                    ButtonModel.ButtonType.COPY -> {
                        ShareUtils.copyText(
                            this@ScanQRCodeMsgResultActivity,
                            findViewById<CustomLeftTitleTextView>(R.id.clMessage)?.getContentString(),
                            source,
                            QRCodeType.MESSAGE.name,
                            scanFormat
                        )
                        findViewById<CustomLeftTitleTextView>(R.id.clPhone).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    }

                    ButtonModel.ButtonType.SHOWCODE -> {
                        ShowCodeActivity.start(
                            this@ScanQRCodeMsgResultActivity,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.MESSAGE.name,
                            true
                        )
                    }

                    ButtonModel.ButtonType.CALL -> {
                        // Dials the parsed phone field, not the text read back from the phone row.
                        phone?.let { dialNumber(it) }
                    }

                    ButtonModel.ButtonType.SENDMESSAGE -> {
                        // Passes the phone and message texts as currently shown in their rows.
                        sendSms(
                            findViewById<CustomLeftTitleTextView>(R.id.clPhone).getContentString(),
                            findViewById<CustomLeftTitleTextView>(R.id.clMessage).getContentString()
                        )
                    }

                    else -> {}
                }
            }
        })

        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }

        // Saving needs the bitmap from showQRCode; before it arrives, a click is ignored.
        findViewById<CustomResultButton>(R.id.clSave)?.apply {
            mClickListener = {
                qrBitmap?.let { bitmap ->
                    saveImage(this@ScanQRCodeMsgResultActivity, bitmap, scanContent, QRCodeType.MESSAGE.name, scanFormat)
                }
            }
        }
        // Sharing also depends on qrBitmap and shares the image, not the text.
        findViewById<CustomResultButton>(R.id.clShare)?.apply {

            mClickListener = {
                qrBitmap?.let { bitmap ->
                    shareBitmap(bitmap)
                }
            }
        }

        // Builds two lines of the form "row title - value", for example "Phone - 12345" and
        // "Message - Hello", using the rows' titles and the parsed fields.
        var shareContent = String.format(
            "%s - %s\n%s - %s",
            findViewById<CustomLeftTitleTextView>(R.id.clPhone).getTitleText(),
            phone,
            findViewById<CustomLeftTitleTextView>(R.id.clMessage).getTitleText(),
            message
        )
        // The more menu is wired only when the screen was not opened from the "myCodes" source;
        // otherwise ivMore has no click handler.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.let {
                it.clickWithTrigger {
                    // The three callbacks are copy, share and show code. Copy and share use the
                    // combined two-line text, and show code uses the raw scanned content.
                    DialogUtils.showScanResultMoreDialog(this@ScanQRCodeMsgResultActivity, shareContent, {
                        ShareUtils.copyText(
                            this@ScanQRCodeMsgResultActivity,
                            shareContent,
                            source,
                            QRCodeType.MESSAGE.name,
                            scanFormat
                        )
                    }, {
                        ShareUtils.shareText(
                            this@ScanQRCodeMsgResultActivity,
                            getString(R.string.share),
                            shareContent,
                            source,
                            QRCodeType.MESSAGE.name,
                            scanFormat
                        )
                    }, {
                        ShowCodeActivity.start(
                            this@ScanQRCodeMsgResultActivity,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.MESSAGE.name,
                            true
                        )
                    })
                }
            }
        }
        // Created codes show the QR card and hide the divider and the action button list.
        if (isCreate == true) {
            findViewById<GradientConstraintLayout>(R.id.clQRCode)?.isVisible = true
            findViewById<View>(R.id.line)?.isVisible = false
            findViewById<RecyclerView>(R.id.recyclerViewButton)?.isVisible = false
        }
    }

    /**
     * These initializers run when the object is built, before onCreate calls initView, so they are
     * ready even though they are declared below it.
     */
    private val buttons = mutableListOf<ButtonModel>()
    private val buttonAdapter = ResultButtonAdapter()
    private var isCreate: Boolean? = false
}
