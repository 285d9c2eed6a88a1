/*
 * Shows a scanned code as an image above its text, and lets the user copy the text, save the image
 * or share it. showQRCode stores the bitmap it receives in qrBitmap and displays it. The save and
 * share buttons read that field. The optional logType extra becomes the content view's title and
 * is passed on to the copy and save calls. start packs the content, format, source, flag and
 * logType into the intent that opens this screen.
 */
package qrcode.reader.ui.scanResultA

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.zxing.BarcodeFormat
import lib.ui.setup.Bootstrap
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout

class AShowCodeActivity : BaseScanResultActivity() {

    /**
     * Stays null until showQRCode runs; the save and share buttons do nothing while it is null.
     */
    private var qrBitmap: Bitmap? = null
    private var logType : String?=null

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap)
    }

    override fun shouldApplyTranslucentStatusBar() = true
    override fun getLayoutRes() = R.layout.a_activity_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)

        val returnTitle = findViewById<TextView>(R.id.tvTopTitle)
        returnTitle.text = getString(R.string.qr_code)

        // This may be null when the caller passed no logType. Then the content view's title is not
        // changed, and copy and save receive null.
        logType = intent?.getStringExtra("logType")

        findViewById<ImageView>(R.id.ivBack)?.clickWithTrigger { finish() }

        findViewById<ConstraintLayout>(R.id.clCustomQrcode).visibility = View.GONE
        findViewById<ImageView>(R.id.ivMore).visibility = View.GONE

        logType?.let {
            findViewById<CustomTitleTextView>(R.id.tvCodeContent).setTitleText(it)
        }

        findViewById<CustomTitleTextView>(R.id.tvCodeContent).setContentText(scanContent)
        this.bindAdLabel(
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getContentString(),
            R.drawable.icon_copy_result,
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getImageView(),
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getTextContentView(),
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getTextContentViewId()
        )

        // The string is read again at tap time, so the text that was on screen when the user
        // tapped is what gets copied, along with source, logType and format. The haptic tick
        // confirms the copy.
        findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.mClickListener = {
            val contentString = findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.getContentString()
            ShareUtils.copyText(this, contentString , this.source, logType, this.scanFormat)
            findViewById<CustomTitleTextView>(R.id.tvCodeContent)?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }

        findViewById<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let {
                // The scanned text and format go along with the bitmap, not just the image.
                saveImage(this, it, scanContent, logType, scanFormat)
            }
        }

        findViewById<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let { shareBitmap(it) }
        }
    }

    companion object {
        fun start(
            context: Context,
            scanContent: String?,
            barcodeFormat: BarcodeFormat?,
            source: String?,
            logType: String?,
            isShowcode: Boolean
        ) {
            // logType is read back in onCreate under the same key. BarcodeFormat is an enum, so it
            // is stored as a Serializable extra.
            val intent = Intent(context, AShowCodeActivity::class.java)
            intent.putExtra("scan_content", scanContent)
            intent.putExtra("barcodeFormat", barcodeFormat)
            intent.putExtra("source", source)
            intent.putExtra("isShowcode", isShowcode)
            intent.putExtra("logType", logType)
            context.startActivity(intent)
        }
    }

}
