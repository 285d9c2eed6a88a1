/*
 * Shows the result screen for a scanned Viber or WhatsApp QR code. It fills the phone number,
 * title and send-button text from the scanned content, and wires the save, share, more-menu,
 * custom-QR and send actions. showQRCode caches the rendered bitmap so the save and share actions
 * can use it. initView does all the binding and runs from both onCreate and onNewIntent. The
 * scanned content, source, format and ids come from the base activity.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import logging.core.Logger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientTextView

class AScanQRCodeViberWhatsAppResultActivity :BaseScanResultActivity() {
    private var isCreate=false
    /**
     * Stays null until showQRCode runs, so the save and share clicks do nothing before then.
     */
    private var qrBitmap:Bitmap?=null
    /**
     * Remains null when the content matches neither prefix or parsing throws; it is still passed
     * on to the save, copy and share helpers.
     */
    private var serviceName:String?=null
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(bitmap)
    }
    /**
     * Only isCreate is read from the passed intent; every other value comes from base-class state.
     */
    private fun initView(it:Intent?){

        isCreate = it?.getBooleanExtra("isCreate",false)?:false
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            // Non-VIP users are sent to the PRO screen tagged "myCodesCus" instead of the
            // custom-QR editor.
            if (LocalConfig.isVip){
                scanContent?.let { content ->
                    CustomQrcodeActivity.start(this, content, insertId = insertId, createEntity = createEntity)
                }
            }else{
                PROActivity.start(this,"myCodesCus")
            }
        }
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        // On Android, getQueryParameters throws for opaque URIs such as "viber:123" with no "//".
        // The catch then shows the raw content as the phone number.
        try {
            val uri = Uri.parse(scanContent)
            val viber = "viber"
            if (scanContent?.startsWith("$viber:")==true) {
                findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).setContentText(
                    uri.getQueryParameters("number").getOrNull(0) ?: ""
                )
                val text = getString(R.string.viber)
                findViewById<TextView>(R.id.tvTopTitle).text = text
                serviceName = text
                val open_in_viber = getString(R.string.open_in_viber)
                findViewById<GradientTextView>(R.id.tvSend).text = open_in_viber
            } else if (scanContent?.startsWith("whatsapp:")==true) {
                val phone = uri.getQueryParameters("phone")
                Logger.tree.debug("\u5237\u65b0\u5386\u53f2${phone.getOrNull(0)}")
                findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).setContentText(
                    phone.getOrNull(0) ?: ""
                )
                val text = getString(R.string.open_in_whatsapp)
                findViewById<GradientTextView>(R.id.tvSend).text = text
                val whatsapp = getString(R.string.whatsapp)
                findViewById<TextView>(R.id.tvTopTitle).text = whatsapp
                serviceName = whatsapp
            }
        }catch (e:Exception){

            findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).setContentText(scanContent)
        }
        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let { it1 -> saveImage(this, it1,scanContent,serviceName,scanFormat) };
        }
        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let { it1 -> shareBitmap(it1) }
        }
        // Built once here from the phone-number view's title and content, so later changes to that
        // view are not reflected in the copy or share text.
        val shareContent = String.format(
            "%s - %s",
            findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).getTitleText(),
            findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).getContentString()
        )
        // Codes opened from the "myCodes" source get no more-menu listener.
        if (source != "myCodes"){
            findViewById<ImageView>(R.id.ivMore)?.run {
                clickWithTrigger {
                    DialogUtils.showScanResultMoreDialog(this@AScanQRCodeViberWhatsAppResultActivity,
                        shareContent ?: "",
                        copyCallBack = {
                            ShareUtils.copyText(this@AScanQRCodeViberWhatsAppResultActivity,  this@AScanQRCodeViberWhatsAppResultActivity.findViewById<CustomTitleTextView>(R.id.tvPhoneNumber).getContentString(),source,serviceName,scanFormat)
                        },
                        shareCallBack = {
                            ShareUtils.shareText(this@AScanQRCodeViberWhatsAppResultActivity,  getString(R.string.share),  shareContent,source,serviceName,scanFormat)
                        },
                        showCodeCallBack = {
                            AShowCodeActivity.start(this@AScanQRCodeViberWhatsAppResultActivity ,scanContent,scanFormat,source,serviceName,true)
                        })
                }
            }
        }

        // Viber content is dialled through an explicit Viber call intent with a tel: URI; anything
        // else is opened with ACTION_VIEW on the raw content. Any exception, such as no app to
        // handle the intent, shows the no-app dialog.
        findViewById<GradientTextView>(R.id.tvSend).clickWithTrigger {
            try {
                if (scanContent?.startsWith("viber:")==true) {
                    val phone = Uri.parse(scanContent).getQueryParameters("number")
                    // Call the number through Viber
                    val daialUri = Uri.parse("tel:" + phone.getOrNull(0))
                    val intent = Intent("com.viber.voip.action.CALL")
                    intent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity")
                    intent.data = daialUri
                    startActivity(intent)
                }else{
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(scanContent))
                    startActivity(intent)
                }
            }catch (e:Exception){
                DialogUtils.showNoAppDialog(this)
            }
        }

        // The QR code section is only made visible here and is never hidden again on a later
        // intent.
        if (isCreate == true) {
            findViewById<GradientConstraintLayout>(R.id.clQRCode).apply {
                visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bootstrap is initialised before initView binds the views.
        Bootstrap.init(this)
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-runs the whole binding for the new intent, so isCreate is read again from it.
        initView(intent)
    }

    override fun getLayoutRes(): Int = R.layout.a_activity_qrcode_viber_whatsapp_result

    companion object {}

}
