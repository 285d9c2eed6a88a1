/*
 * Shows the result screen for a scanned or created Viber or WhatsApp code: the phone number, a
 * title, the QR image and action buttons. The Launcher starts either this screen or the A-style
 * variant, based on a stored style setting, and passes the scan data as intent extras. Each time
 * an intent arrives, initView rebuilds the screen: it parses the content, fills the number and
 * title, and rebuilds the button list. The QR bitmap comes in separately through showQRCode, and
 * the save and share buttons use whatever bitmap was last stored there.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import logging.core.Logger
import lib.ui.setup.Bootstrap
import app.util2.DisplayUtils

import app.typeutil.clickWithTrigger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeViberWhatsAppResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.gradient.GradientConstraintLayout

import com.google.zxing.Result as ScanResult

class ScanQRCodeViberWhatsAppResultActivity : BaseScanResultActivity() {

    companion object Launcher {
        /**
         * Packs the scan text, format, create flags, source, entity and insert id into extras and
         * starts the chosen result screen; a null result puts null text and format.
         */
        fun start(
            context: Context,
            result: ScanResult?,
            entity: CreateEntity? = null,
            insertId: Long? = null,
            isCreate: Boolean? = false,
            source: String? = null,
            isCreateSuccess: Boolean? = false
        ) {
            var intent = Intent(context, AScanQRCodeViberWhatsAppResultActivity::class.java)
            // Only a style of "B", in any case, picks this class; any other value, including an
            // unset one, keeps the A-style screen.
            if (LocalConfig.instance.resultViewStyle.equals("B", true)){
                intent = Intent(context, ScanQRCodeViberWhatsAppResultActivity::class.java)
            }
            intent.putExtra("scan_content", result?.text)
            intent.putExtra("barcodeFormat", result?.barcodeFormat)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("createEntity", entity)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until showQRCode runs, so taps on save or share before then do nothing.
     */
    private var qrBitmap: Bitmap? = null
    private var sourceName: String? = null
    /**
     * Reused across intents and cleared at the start of initView so buttons from an earlier intent
     * are not repeated.
     */
    private val buttonModels: MutableList<ButtonModel> = mutableListOf()
    private val buttonAdapter = ResultButtonAdapter()
    private var isCreateMode: Boolean? = false

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_viber_whatsapp_result
    }

    /**
     * Stores the bitmap for the later save and share actions, then displays it.
     */
    override fun showQRCode(qrBitmap: Bitmap?) {
        this.qrBitmap = qrBitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(this.qrBitmap)
    }

    /**
     * Runs from both onCreate and onNewIntent, so every step must be safe to repeat on the same
     * views.
     */
    private fun initView(intent: Intent?) {

        isCreateMode = intent?.getBooleanExtra("isCreate", false)

        // Only VIP users open the custom QR editor, and only when there is scanned content;
        // everyone else is sent to the PRO screen with the "myCodesCus" tag.
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            if (LocalConfig.instance.isVip) {
                val content = scanContent
                if (content != null) {
                    CustomQrcodeActivity.start(
                        this,
                        content,
                        insertId = insertId,
                        createEntity = createEntity
                    )
                }
            }else{
                PROActivity.start(this, "myCodesCus")
            }
        }

        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }

        //设置页面内容
        buttonModels.clear()
        // Uri.getQueryParameters throws for an opaque URI such as one with no "//" after the
        // scheme, and the catch then shows the raw content as the number. Content that starts with
        // neither prefix leaves the number, title and open button unset.
        try {
            val uri = Uri.parse(scanContent)
            if (scanContent?.startsWith("viber:")==true){
                val queryParameters = uri.getQueryParameters("number")
                val number =
                    queryParameters.getOrElse(0) { "" }
                findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).updateContent(number)
                findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.viber)
                sourceName = getString(R.string.viber)

                buttonModels.add(ButtonModel(ButtonModel.ButtonType.OPEN_VIBER,R.drawable.icon_result_open_viber,R.string.open_in_viber))
            }else if (scanContent?.startsWith("whatsapp:")==true){
                val queryParameters = uri.getQueryParameters("phone")
                Logger.log("刷新历史" + queryParameters.getOrNull(0))
                val number =
                    queryParameters.getOrElse(0) { "" }
                findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).updateContent(number)
                findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.whatsapp)
                sourceName = getString(R.string.whatsapp)

                buttonModels.add(ButtonModel(ButtonModel.ButtonType.OPEN_WHATSAPP,R.drawable.icon_result_open_whatsapp,R.string.open_in_whatsapp))
            }

        }catch (e : Exception) {
            findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).updateContent(scanContent)
        }


        // The save also passes the content, source name and format along with the image.
        findViewById<CustomResultButton>(R.id.clSave)?.mClickListener = {
            qrBitmap?.let { it1 ->
                saveImage(
                    this,
                    it1,
                    scanContent,
                    sourceName,
                    scanFormat
                )
            }
        }
        findViewById<CustomResultButton>(R.id.clShare)?.mClickListener = {
            qrBitmap?.let { it1 -> shareBitmap(it1) }
        }

        //复制
        val copyContent =
            String.format(
                "%s - %s",
                findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).getTitleText(),
                findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).getContentString()
            )
        // Screens opened from "myCodes" get no more-menu handler from this call.
        if (source!="myCodes")
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger {
                DialogUtils.instance.showScanResultMoreDialog(
                    this,
                    copyContent,
                    {
                        ShareUtils.copyText(this, copyContent, source, sourceName, scanFormat)
                    },
                    {
                        ShareUtils.shareText(
                            this,
                            getString(R.string.share),
                            copyContent,
                            source,
                            sourceName,
                            scanFormat
                        )},
                    {
                        ShowCodeActivity.start(this, scanContent, scanFormat, source, sourceName, true)
                    },
                )
            }
        // Copy and show-code are always added after the open button, so the list holds three
        // buttons for recognised content and two otherwise.
        buttonModels.add(ButtonModel(ButtonModel.ButtonType.COPY,R.drawable.icon_result_copy,R.string.copy_content))
        buttonModels.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE,R.drawable.icon_result_show_code,R.string.show_code))
        buttonAdapter.setNewInstance(buttonModels)
        findViewById<RecyclerView>(R.id.recyclerViewButton)?.adapter = buttonAdapter
        // Added only when none exists, because a repeated initView would otherwise stack offsets
        // on the same RecyclerView.
        if (findViewById<RecyclerView>(R.id.recyclerViewButton)?.itemDecorationCount == 0) findViewById<RecyclerView>(R.id.recyclerViewButton)?.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every button gets 8dp at each side. The last position gets 12dp at the bottom
                // and all others 20dp; with three buttons, positions 0 and 1 get 20dp and position
                // 2 gets 12dp.
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(8)
                outRect.right = DisplayUtils.dp2px(8)
                // Reads the adapter's current data at layout time, so the last-item rule follows
                // the list set by the latest initView.
                if (position!=buttonAdapter.data.size-1)
                    outRect.bottom = DisplayUtils.dp2px(20)
                else
                    outRect.bottom = DisplayUtils.dp2px(12)
            }

        })

        // Chooses the action by the type stored in the tapped ButtonModel.
        buttonAdapter.setOnItemClickListener { _, _, position ->
            when(buttonAdapter.data[position]?.name) {
                ButtonModel.ButtonType.OPEN_VIBER -> {
                    // Viber content is turned into a tel: URI and sent straight to Viber's call
                    // action. Any other content opens as a plain VIEW intent. If no app can handle
                    // the intent, the no-app dialog is shown.
                    try {
                        if (scanContent?.startsWith("viber:")==true){
                            val uri = Uri.parse(scanContent)
                            val queryParameters = uri.getQueryParameters("number")
                            // For example, number "12345" gives the data URI "tel:12345".
                            val data: Uri =
                                Uri.parse("tel:" + queryParameters.getOrNull(0))
                            val intent = Intent("com.viber.voip.action.CALL")
                            intent.setClassName(
                                "com.viber.voip",
                                "com.viber.voip.WelcomeActivity"
                            )
                            intent.setData(data)
                            startActivity(intent)
                        }else{
                            val content = Uri.parse(scanContent)
                            startActivity(Intent(Intent.ACTION_VIEW, content))
                        }
                    } catch (e: Exception) {
                        DialogUtils.instance.showNoAppDialog(this)
                    }
                }

                // Uses the same branching as OPEN_VIBER, so whatsapp: content takes the
                // VIEW-intent path.
                ButtonModel.ButtonType.OPEN_WHATSAPP -> {
                    try {
                        if (scanContent?.startsWith("viber:")==true){
                            val uri = Uri.parse(scanContent)
                            val queryParameters = uri.getQueryParameters("number")
                            val data: Uri =
                                Uri.parse("tel:" + queryParameters.getOrNull(0))
                            val intent = Intent("com.viber.voip.action.CALL")
                            intent.setClassName(
                                "com.viber.voip",
                                "com.viber.voip.WelcomeActivity"
                            )
                            intent.setData(data)
                            startActivity(intent)
                        }else{
                            val content = Uri.parse(scanContent)
                            startActivity(Intent(Intent.ACTION_VIEW, content))
                        }
                    } catch (e: Exception) {
                        DialogUtils.instance.showNoAppDialog(this)
                    }
                }
                // Unlike the more-menu copy, this copies only the number, without the title.
                ButtonModel.ButtonType.COPY->{
                    ShareUtils.copyText(
                        this@ScanQRCodeViberWhatsAppResultActivity,
                        findViewById<CustomLeftTitleTextView>(R.id.tvPhoneNumber).getContentString(),
                        source, sourceName, scanFormat
                    )
                }
                // The last argument is true in both places that open ShowCodeActivity from this
                // screen.
                ButtonModel.ButtonType.SHOWCODE->{
                    ShowCodeActivity.start(
                        this@ScanQRCodeViberWhatsAppResultActivity,
                        scanContent,
                        scanFormat,
                        source,
                        sourceName,
                        true
                    )
                }
                else -> {}
            }
        }

        // In create mode the QR card is shown, while the divider and the button list are hidden.
        // Nothing here reverses this for a later intent that is not in create mode.
        if (isCreateMode == true){
            findViewById<GradientConstraintLayout>(R.id.clQRCode)?.isVisible = true
            findViewById<View>(R.id.line)?.isVisible = false
            findViewById<RecyclerView>(R.id.recyclerViewButton)?.isVisible = false
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before initView, so the screen's setup happens after this initialization.
        Bootstrap.init(this)


        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Rebuilds the screen from the new intent's create flag; the other fields come from the
        // inherited base state.
        initView(intent)
    }

}
