/*
 * Shows a scanned or created Wi-Fi code: it reads the network name, password, encryption and
 * hidden flag from the launching intent, fills the labelled fields, and wires buttons to copy the
 * password, share or save the QR image, customise the code and connect. The QR bitmap arrives
 * through showQRCode and is kept in a field, so share and save do nothing until it is set.
 * initView runs from onCreate and again from onNewIntent, so each new intent refreshes the fields
 * and registers the click handlers again.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.result.actions.WifiConnector

import com.google.zxing.client.result.WifiParsedResult

import app.typeutil.clickWithTrigger

import lib.ui.setup.Bootstrap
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

class AScanQRCodeWifiResultActivity : BaseScanResultActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_wifi_result
    }
    private var wifiName: String? = null
    private var wifiPassword: String? = null
    private var wifiEncryption: String? = null
    /**
     * This flag and isCreate are nullable because they are read through a safe call on the intent.
     * A null intent leaves them null, which the connect handler treats as false and the create
     * check treats as not created.
     */
    private var wifiHidden: Boolean? = false
    /**
     * Kept as a field so the connector outlives the click lambda. A new one replaces it on every
     * connect tap.
     */
    private var wifiConnector: WifiConnector? = null
    private var isCreate: Boolean? = false
    private var qrBitmap: Bitmap? = null
    /**
     * Stores the bitmap as well as showing it, so the share and save handlers act on the image
     * currently displayed.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap)
    }

    private fun initView(intent: Intent?) {
        wifiName = intent?.getStringExtra("wifi_name")
        wifiPassword = intent?.getStringExtra("wifi_password")
        wifiEncryption = intent?.getStringExtra("wifi_encryption")
        wifiHidden = intent?.getBooleanExtra("wifi_hidden",false)
        isCreate = intent?.getBooleanExtra("isCreate",false)
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            // Only VIP users reach customisation, and only when scanContent is non-null. Other
            // users are sent to the PRO screen with the tag "myCodesCus".
            if (LocalConfig.instance.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(this@AScanQRCodeWifiResultActivity, it, insertId = insertId, createEntity = createEntity)
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }
        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.wifi)
        findViewById<CustomTitleTextView>(R.id.clWifiName)?.setContentText(wifiName)
        findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.setContentText(wifiPassword)
        findViewById<GradientTextView>(R.id.tvSend).text = getString(R.string.connect_to_wifi)
        findViewById<GradientTextView>(R.id.tvSend).visibility = View.VISIBLE
        findViewById<GradientTextView>(R.id.tvAdd).visibility = View.VISIBLE
        findViewById<GradientTextView>(R.id.tvAdd).text = getString(R.string.copy_password)

        findViewById<ImageView>(R.id.ivBack).clickWithTrigger {
            finish()
        }
        bindAdLabel(findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.getContentString(),
            R.drawable.icon_copy_result, findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.getImageView(),
            findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.getTextContentView(),
            findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.getTextContentViewId())

        // Tapping the password field copies the password and gives a virtual-key haptic tick.
        findViewById<CustomTitleTextView>(R.id.clWifiPwd).mClickListener = ({
            ShareUtils.copyText(this,wifiPassword,source,QRCodeType.WIFI.name,scanFormat)
            findViewById<CustomTitleTextView>(R.id.clWifiPwd)?.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY)
        })

        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let { shareBitmap(it) }
        }

        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            // For example, the name Home, the password abc, the encryption WPA and hidden false
            // give "WIFI:S:Home;P:abc;T:WPA;H:false".
            val content = "WIFI:S:$wifiName;P:$wifiPassword;T:$wifiEncryption;H:$wifiHidden"
            qrBitmap?.let { saveImage(this, it, content, QRCodeType.WIFI.name,scanFormat) }
        }
        findViewById<GradientTextView>(R.id.tvSend).clickWithTrigger {
            // The ZXing constructor takes its arguments in the order encryption, SSID, password
            // and hidden flag.
            val config = WifiParsedResult(
                    wifiEncryption,
                    wifiName,
                    wifiPassword,
                    wifiHidden ?: false
            )
            wifiConnector = WifiConnector(this@AScanQRCodeWifiResultActivity,config)

            // From Android 10 the password is copied and the user connects via the system settings
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The password is copied first so the user can paste it in the system Wi-Fi
                // settings.
                ShareUtils.copyText(this,wifiPassword,source,QRCodeType.WIFI.name,scanFormat)
                // When showNum is above 1, settings open at once. At 0 or 1, a dialog naming the
                // network is shown first, and settings open only from its callback.
                if (LocalConfig.instance.showNum > 1) {
                    val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivity(intent)
                } else {
                    DialogUtils.instance.showGoWifiSettingDialog(this,wifiName) {
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivity(intent)
                    }
                }
            } else {
                // Below Android 10, the connector joins the network directly.
                wifiConnector?.connect(0)
            }
        }
        findViewById<GradientTextView>(R.id.tvAdd).clickWithTrigger {
            ShareUtils.copyText(this,wifiPassword,source,QRCodeType.WIFI.name,scanFormat)
        }
        // With the titles "Name" and "Password", this gives "Name - Home\nPassword - abc". The
        // text is built once per initView call and captured by the more-menu callbacks.
        val shareInfo = String.format("%s - %s\n%s - %s",
                findViewById<CustomTitleTextView>(R.id.clWifiName).getTitleText(), wifiName,
                findViewById<CustomTitleTextView>(R.id.clWifiPwd).getTitleText(), wifiPassword)

        // The more menu is wired only when the source is not "myCodes". Its three callbacks copy
        // the text, share the text, or open AShowCodeActivity with the raw content.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger {
                DialogUtils.instance.showScanResultMoreDialog(this, shareInfo, {
                    ShareUtils.copyText(this, shareInfo,source,QRCodeType.WIFI.name,scanFormat)
                }, {
                    val shareTitle = getString(R.string.share)
                    ShareUtils.shareText(this,shareTitle, shareInfo,source,QRCodeType.WIFI.name,scanFormat)
                }, {
                    AShowCodeActivity.start(this, scanContent, scanFormat,source,QRCodeType.WIFI.name,true)
                })
            }
        }
        // The QR block is only ever made visible here, never hidden. After one intent with
        // isCreate true, it stays visible for later intents.
        if (isCreate == true){
            findViewById<GradientConstraintLayout>(R.id.clQRCode).visibility = View.VISIBLE
        }

    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        initView(intent)
    }

    /**
     * setIntent is not called, so the activity's intent property keeps the first intent. initView
     * reads the new one from the parameter.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }
}
