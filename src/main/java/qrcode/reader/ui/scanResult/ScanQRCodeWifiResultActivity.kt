/*
 * Shows a scanned or created Wi-Fi QR code. The companion start parses the zxing Result into SSID,
 * password, encryption and hidden-flag extras, then launches one of two result screens. This
 * screen reads those extras back into fields and wires every view in a single pass. loadWifiExtras
 * runs from both onCreate and onNewIntent, so it clears and rebuilds its button list and adds the
 * list spacing only once. The base class hands over the QR bitmap through showQRCode, which the
 * share and save buttons then use, while connect, copy-password and show-code actions arrive as
 * ResultButtonAdapter item clicks.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.result.actions.WifiConnector
import app.util2.DisplayUtils
import com.google.zxing.Result
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.client.result.WifiResultParser
import lib.ui.setup.Bootstrap
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeWifiResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.gradient.GradientConstraintLayout

class ScanQRCodeWifiResultActivity : BaseScanResultActivity() {
    /**
     * Filled by loadWifiExtras from intent extras; each stays null when its extra is absent or the
     * intent itself is null.
     */
    private var wifiName: String? = null
    private var wifiPassword: String? = null
    private var wifiEncryption: String? = null
    private var wifiHidden: Boolean? = false
    /**
     * Nullable because getBooleanExtra is reached through a safe call, so a null intent leaves
     * null instead of false; the layout switch at the end therefore tests == true.
     */
    private var isCreate: Boolean? = false

    /**
     * Null until showQRCode runs; until then the share and save buttons do nothing.
     */
    private var qrBitmap: Bitmap? = null

    override fun showQRCode(qrcodeBitmap: Bitmap?) {
        qrBitmap = qrcodeBitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(this.qrBitmap)
    }

    private val buttons = mutableListOf<ButtonModel>()
    private val adapter = ResultButtonAdapter()
    /**
     * Holds the connector from the latest Connect click; each click replaces it with a new one.
     */
    private var shareTask: WifiConnector? = null

    override fun getLayoutRes() = R.layout.activity_qrcode_wifi_result
    /**
     * Reads the extras into the fields first, because every listener, text and the shareContent
     * string set up below uses those values.
     */
    private fun loadWifiExtras(intent: Intent?) {
        wifiName = intent?.getStringExtra("wifi_name")
        wifiPassword = intent?.getStringExtra("wifi_password")
        wifiEncryption = intent?.getStringExtra("wifi_encryption")
        wifiHidden = intent?.getBooleanExtra("wifi_hidden", false)
        isCreate = intent?.getBooleanExtra("isCreate", false)
        // VIP users reach the custom QR editor only when scanContent is non-null; everyone else is
        // sent to PROActivity with "myCodesCus".
        findViewById<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let { it1 ->
                    CustomQrcodeActivity.start(this@ScanQRCodeWifiResultActivity,
                        it1, insertId = insertId, createEntity = createEntity)
                }
            } else {
                PROActivity.start(
                    this@ScanQRCodeWifiResultActivity,
                    "myCodesCus"
                )
            }
        }
        findViewById<TextView>(R.id.tvTopTitle).text = getString(R.string.wifi)
        findViewById<CustomLeftTitleTextView>(R.id.clWifiName)?.updateContent(wifiName)
        findViewById<CustomLeftTitleTextView>(R.id.clWifiPwd)?.updateContent(wifiPassword)
        findViewById<ImageView>(R.id.ivBack).clickWithTrigger { finish() }
        findViewById<CustomResultButton>(R.id.clShare)?.mClickListener = {
            qrBitmap?.let {
                shareBitmap(it)
            }
        }
        // The saved text joins the four fields in the WIFI:S:…;P:…;T:…;H:… layout, built at click
        // time from the current field values.
        findViewById<CustomResultButton>(R.id.clSave)?.mClickListener = {
            val wifiContent = "WIFI:S:${wifiName};P:${wifiPassword};T:${wifiEncryption};H:${wifiHidden}"
            qrBitmap?.let { saveImage(this, it, wifiContent, QRCodeType.WIFI.name, scanFormat) }
        }

        // Cleared first because onNewIntent calls this method again; without it each new intent
        // would append three more buttons.
        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.CONNECT, R.drawable.icon_result_wifi,
            R.string.connect))
        buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy,
            R.string.copy_password))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code,
            R.string.show_code))
        adapter.setNewInstance(buttons)
        findViewById<RecyclerView>(R.id.recyclerViewButton)?.adapter = adapter
        // Guarded because this method can run more than once, and each extra decoration would add
        // its offsets again and widen the spacing.
        if (findViewById<RecyclerView>(R.id.recyclerViewButton)?.itemDecorationCount == 0) findViewById<RecyclerView>(R.id.recyclerViewButton)?.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                val pos = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(8)
                outRect.right = DisplayUtils.dp2px(8)
                // Example: with three buttons, positions 0 and 1 get 20dp below and position 2
                // gets 12dp; a view with no adapter position (-1) also gets 20dp.
                if (pos != adapter.data.size - 1) {
                    val height = DisplayUtils.dp2px(20)
                    outRect.bottom = height
                } else {
                    val height = DisplayUtils.dp2px(12)
                    outRect.bottom = height
                }
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            val buttonTitle = if (adapter.data.get(position) != null)
                adapter.data.get(position).name else null
            when (buttonTitle) {
                ButtonModel.ButtonType.CONNECT -> {
                    // Built on every Connect click from the current fields, with hidden defaulting
                    // to false, but only the pre-Android-10 branch below uses it.
                    shareTask = WifiConnector(
                        this@ScanQRCodeWifiResultActivity,
                        WifiParsedResult(this@ScanQRCodeWifiResultActivity.wifiEncryption,
                            this@ScanQRCodeWifiResultActivity.wifiName,
                            this@ScanQRCodeWifiResultActivity.wifiPassword,
                            wifiHidden ?: false)
                    )
                    // From Android 10 on, the password is copied and the system Wi-Fi settings are opened instead
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ShareUtils.copyText(
                            this@ScanQRCodeWifiResultActivity,
                            wifiPassword,
                            source,
                            QRCodeType.WIFI.name,
                            scanFormat)
                        // When LocalConfig.showNum is above 1 the Wi-Fi settings screen opens at
                        // once; otherwise a dialog naming the network is shown and its callback
                        // opens the same screen.
                        if (LocalConfig.showNum > 1) {
                            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            this@ScanQRCodeWifiResultActivity.startActivity(intent)
                        } else {
                            DialogUtils.showGoWifiSettingDialog(this@ScanQRCodeWifiResultActivity,
                                wifiName) {
                                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                                this@ScanQRCodeWifiResultActivity.startActivity(intent)
                            }
                        }
                    } else {
                        // Below Android 10 the network is handed to WifiConnector.connect instead
                        // of the settings screen.
                        shareTask?.connect(0)
                    }
                }

                ButtonModel.ButtonType.COPY -> {
                    ShareUtils.copyText(
                        this@ScanQRCodeWifiResultActivity,
                        wifiPassword,
                        source,
                        QRCodeType.WIFI.name,
                        scanFormat)
                    // Haptic feedback on the password row confirms the copy, since nothing else on
                    // screen changes.
                    findViewById<CustomLeftTitleTextView>(R.id.clWifiPwd)?.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY)
                }

                ButtonModel.ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(this@ScanQRCodeWifiResultActivity,
                        scanContent,
                        scanFormat,
                        source,
                        QRCodeType.WIFI.name, true)
                }
                else -> {}
            }

        }
        // Built once from the two rows' titles and the current values; e.g. titles "Name" and
        // "Password" with values Home and abc give "Name - Home\nPassword - abc", used by the
        // more-menu's copy and share.
        val shareContent = String.format(
            "%s - %s\n%s - %s",
            findViewById<CustomLeftTitleTextView>(R.id.clWifiName).getTitleText(),
            wifiName,
            findViewById<CustomLeftTitleTextView>(R.id.clWifiPwd).getTitleText(),
            wifiPassword
        )
        // A null source also passes this test, so only the source "myCodes" leaves the more button
        // without a listener.
        if (source != "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.clickWithTrigger { root ->
                DialogUtils.showScanResultMoreDialog(this@ScanQRCodeWifiResultActivity,
                    shareContent, copyCallBack = {
                        ShareUtils.copyText(
                            this@ScanQRCodeWifiResultActivity, shareContent,
                            source, QRCodeType.WIFI.name, scanFormat)
                    }, shareCallBack = {
                        ShareUtils.shareText(
                            this@ScanQRCodeWifiResultActivity,
                            getString(R.string.share),
                            shareContent,
                            source,
                            QRCodeType.WIFI.name,
                            scanFormat
                        )
                    }, showCodeCallBack = {
                        ShowCodeActivity.start(this@ScanQRCodeWifiResultActivity,
                            scanContent, scanFormat, source,
                            QRCodeType.WIFI.name, true)
                    }
                )
            }
        }

        // Created codes show the QR card and hide the divider and the action buttons; scanned
        // codes keep the layout's default visibility.
        if (isCreate == true) {
            findViewById<GradientConstraintLayout>(R.id.clQRCode)?.isVisible = true
            findViewById<View>(R.id.line)?.isVisible = false
            findViewById<RecyclerView>(R.id.recyclerViewButton)?.isVisible = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        loadWifiExtras(intent)
    }

    /**
     * The extras come from the delivered intent, since getIntent() keeps returning the old one
     * unless setIntent is called.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadWifiExtras(intent)
    }

    companion object {
        fun start(context: Context,
                  result: Result?,
                  isCreate: Boolean? = false,
                  source: String? = null,
                  createEntity: CreateEntity? = null,
                  insertId: Long? = null,
                  isCreateSuccess: Boolean? = false) {
            // Variant A is the default target; only a resultViewStyle of "B", in any letter case,
            // opens this class.
            var intent =
                Intent(context, AScanQRCodeWifiResultActivity::class.java)
            if (LocalConfig.resultViewStyle.equals("B", true)) {
                intent = Intent(context, ScanQRCodeWifiResultActivity::class.java)
            }
            // A null result gives empty scan content and a null barcode format.
            intent.putExtra("scan_content", result?.text ?: "")
            intent.putExtra("barcodeFormat", result?.barcodeFormat)
            // The parser gives null for text that is no Wi-Fi code (or has no SSID); the fields
            // then stay unset.
            val wifi = result?.let { WifiResultParser().parse(it) }
            intent.putExtra("wifi_name", wifi?.ssid)
            intent.putExtra("wifi_password", wifi?.password)
            intent.putExtra("wifi_encryption", wifi?.networkEncryption)
            // Falls back to false when parsing failed, so the hidden extra is always present.
            intent.putExtra("wifi_hidden", wifi?.isHidden ?: false)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }
}
