/*
 * Shows one scanned barcode: it draws the code image, shows its format name and text content, and
 * offers copy, save and share actions. The values scanContent, scanFormat and source come from the
 * parent class. onCreate reads logType from the launch intent and sets up the views. The
 * showQRCode override stores the encoded bitmap, and the save and share buttons read that bitmap
 * later. The companion start method builds the launch intent and chooses between this screen and
 * AShowCodeActivity.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.util2.DisplayUtils
import app.scan.util.BarcodeHelper
import com.google.zxing.BarcodeFormat
import app.typeutil.clickWithTrigger
import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.scanResultA.AShowCodeActivity
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomResultButton
import qrcode.reader.views.create.CustomTitleTextView

class ShowCodeActivity : BaseScanResultActivity() {

    private var qrBitmap: Bitmap? = null



    /**
     * Set from the launch intent in onCreate; it becomes the content title and is passed to the
     * copy and save calls.
     */
    private var logType: String? = null

    override fun getLayoutRes() = R.layout.activity_code

    override fun shouldApplyTranslucentStatusBar() = true

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        // The bitmap for display, saving and sharing is encoded from scanContent and scanFormat at
        // 211 dp, so it stays null if encoding fails.
        qrBitmap = encodeBitmap(scanContent, scanFormat, "", DisplayUtils.dp2px(211))
        qrBitmap?.let { findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        val tvTopTitle = findViewById<TextView>(R.id.tvTopTitle)
        // Underscores in the format name become spaces, so QR_CODE shows as "QR CODE"; a null
        // format falls back to the qr_code string.
        tvTopTitle.text = (scanFormat?.name?.replace("_", " ") ?: this.getString(R.string.qr_code))
        logType = intent?.getStringExtra(KEY_LOG_TYPE)

        findViewById<ImageView?>(R.id.ivBack)?.let { v ->
            v.clickWithTrigger { finish() }
        }

        val clCustomQrcode = findViewById<ConstraintLayout>(R.id.clCustomQrcode)
        clCustomQrcode.visibility = View.GONE
        findViewById<TextView?>(R.id.tvQrCodeType)?.let { v ->
            v.isVisible = true
        }
        findViewById<TextView?>(R.id.tvQrCodeType)?.text =
                scanFormat?.name?.replace("_", " ")

        // The info icon is visible only for formats BarcodeHelper supports, and a tap opens that
        // format's help URL.
        findViewById<ImageView?>(R.id.ivCodeInfo)?.let { v ->
            v.isVisible = BarcodeHelper.isSupportedFormat(scanFormat)
        }
        findViewById<ImageView?>(R.id.ivCodeInfo)?.let { v ->
            v.clickWithTrigger { openUrl(BarcodeHelper.getHelpUrl(scanFormat)) }
        }
        findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
        // The content title is replaced only when a logType extra was passed; otherwise the
        // layout's own title stays.
        logType?.let {
            findViewById<CustomTitleTextView>(R.id.tvCodeContent).setTitleText(it)
        }
        findViewById<CustomTitleTextView>(R.id.tvCodeContent).setContentText(scanContent)


        bindAdLabel(
            findViewById<CustomTitleTextView?>(R.id.tvCodeContent)?.getContentString(),
            R.drawable.icon_result_copy,
            findViewById<CustomTitleTextView?>(R.id.tvCodeContent)?.getImageView(),
            findViewById<CustomTitleTextView?>(R.id.tvCodeContent)?.getTextContentView(),
            findViewById<CustomTitleTextView?>(R.id.tvCodeContent)?.getTextContentViewId()
        )

        // A tap copies the current content string along with source, logType and format, then
        // gives key-press haptic feedback.
        findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.mClickListener = {
            ShareUtils.copyText(this,findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getContentString(), source, logType, scanFormat)
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        // Save and share do nothing until showQRCode has stored a non-null bitmap.
        findViewById<CustomResultButton?>(R.id.clSave)
            ?.mClickListener = {
                qrBitmap?.let { saveImage(this, it, scanContent, logType, scanFormat) }
            }
        findViewById<CustomResultButton?>(R.id.clShare)
            ?.mClickListener = { qrBitmap?.let { shareBitmap(it) } }

    }

    companion object Launcher {

        private const val KEY_LOG_TYPE = "logType"

        fun start(
            context: Context,
            scanContent: String?,
            scanFormat: BarcodeFormat?,
            source: String?,
            logType: String?,
            isShowCode: Boolean
        ) {
            val intent = Intent(context, AShowCodeActivity::class.java)


            // The intent targets AShowCodeActivity by default and is switched to this class only
            // when resultViewStyle equals "B", ignoring case.
            if (LocalConfig.resultViewStyle.equals("B", ignoreCase = true)) {
                intent.setClass(context, ShowCodeActivity::class.java)
            }
            intent.putExtra("scan_content", scanContent)
            intent.putExtra("barcodeFormat", scanFormat)
            intent.putExtra("source", source)
            intent.putExtra("isShowcode", isShowCode)
            // Uses the same KEY_LOG_TYPE constant that onCreate reads, so the two keys always
            // match.
            intent.putExtra(KEY_LOG_TYPE, logType)
            context.startActivity(intent)
        }
    }
}
