/*
 * Shows the contents of a geo QR code as separate latitude and longitude rows, with actions to
 * open the location on a map or show the code. The launcher parses a geo: URI into coordinate
 * extras and starts this screen or the A variant, depending on the result style. On each create or
 * new intent, handleGeoIntent reads those extras back, fills the rows and sets up the button list
 * and the save, share, more and customise actions. showQRCode stores the bitmap that save and
 * share need, so those clicks do nothing until it has been called.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.result.actions.ResultHandlerFactory
import app.util2.DisplayUtils
import com.google.zxing.BarcodeFormat
import kotlinx.android.synthetic.main.activity_qrcode_geo_result.*
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeGeoResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import java.util.regex.Matcher
import java.util.regex.Pattern

class ScanQRCodeGeoResultActivity : BaseScanResultActivity() {
    companion object Launcher {
        /**
         * Group 1 is latitude, group 2 longitude, optional group 3 a third number and optional
         * group 4 everything after '?'. For example, "geo:52.1,-3.5,100?z=10" gives "52.1" and
         * "-3.5". Only digits, minus signs and dots are accepted, so "geo:1e5,2" does not match.
         * CASE_INSENSITIVE lets "GEO:" match.
         */
        private val geoPattern = Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE)

        fun start(
            context: Context, scanResult: ScanResult?, isCreate: Boolean? = false,
            source: String? = null, createEntity: CreateEntity? = null, insertId: Long? = null,
            isCreateSuccess: Boolean? = false) {
            // Result style "B" opens this screen, any other style opens the A variant
            var intent = Intent(Intent(context, AScanQRCodeGeoResultActivity::class.java))
            if (LocalConfig.resultViewStyle.equals("B", ignoreCase = true)) {
                intent = Intent(Intent(context, ScanQRCodeGeoResultActivity::class.java))
            }
            // Nothing assigns scanFormat, so the barcodeFormat extra is null whenever scanResult
            // is null.
            var scanFormat: BarcodeFormat? = null

            val matcher: Matcher = geoPattern.matcher(scanResult?.text ?: "")
            // matches() needs the whole content to fit the pattern. If it doesn't, no coordinate
            // extras are put, and handleGeoIntent reads latitude and longitude as null.
            if (matcher.matches()) {
                // Groups 1 and 2 are not optional, so after a successful match they always hold
                // text.
                val latitude = matcher.group(1).toString()
                val longitude = matcher.group(2).toString()

                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
            }

            intent.putExtra("barcodeFormat", scanResult?.barcodeFormat ?: scanFormat)
            intent.putExtra("source", source)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("insert_id", insertId)
            // When scanResult is null, the content extra is an empty string rather than null.
            intent.putExtra("scan_content", scanResult?.text ?: "")
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the scanned text did not match geoPattern.
     */
    private var latitude: String? = null
    private var longitude: String? = null
    private var isCreate: Boolean? = null
    private var barcodeResult: ScanResult? = null
    /**
     * The adapter lives as long as the activity and is refilled on each handleGeoIntent call.
     */
    private val buttonAdapter: ResultButtonAdapter = ResultButtonAdapter()
    private val buttons = arrayListOf<ButtonModel>()
    /**
     * Set only by showQRCode; save and share check it before use.
     */
    private var qrBitmap: Bitmap? = null

    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    /**
     * Runs from both onCreate and onNewIntent, so each step must tolerate repeating. The button
     * list is cleared before it is filled, the item decoration is added only once, and click
     * listeners are replaced rather than stacked.
     */
    private fun handleGeoIntent(intent: Intent?) {
        latitude = intent?.getStringExtra("latitude")
        longitude = intent?.getStringExtra("longitude")
        // False when the extra is absent; null only when no intent is passed.
        isCreate = intent?.getBooleanExtra("isCreate", false)

        // VIP users open the customiser with the current content. Others are sent to the PRO
        // screen tagged "myCodesCus".
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let { content ->
                    CustomQrcodeActivity.start(this, content, insertId = insertId, createEntity = createEntity)
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        tvTopTitle.text = getString(R.string.geo)
        clLatitude.updateContent(latitude)
        clLongitude.updateContent(longitude)

        ivBack.clickWithTrigger {
            finish()
        }

        // Clearing first stops a new intent from appending a second pair of buttons.
        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOW_ON_MAP, R.drawable.icon_result_map, R.string.show_on_map))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
        buttonAdapter.setNewInstance(buttons)

        recyclerViewButton?.adapter = buttonAdapter

        // Without the count check, each new intent would add another decoration and the offsets
        // would add up.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)

                outRect.left = DisplayUtils.dp2px(12)
                outRect.right = DisplayUtils.dp2px(12)

                // With the two buttons here, position 0 gets a 20dp bottom gap and position 1, the
                // last, gets 12dp.
                if (position != buttonAdapter.data.size - 1) {
                    outRect.bottom = DisplayUtils.dp2px(20)
                } else {
                    outRect.bottom = DisplayUtils.dp2px(12)
                }
            }
        })
        buttonAdapter.setOnItemClickListener { _, _, pos ->
            when (buttonAdapter.data[pos]?.name) {
                ButtonModel.ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(
                        context = this,
                        scanContent = scanContent,
                        scanFormat = scanFormat,
                        source = source,
                        logType = QRCodeType.GEO.name,
                        isShowCode = true
                    )
                }
                ButtonModel.ButtonType.SHOW_ON_MAP -> {
                    // Wraps the scanned text in a new ZXing Result with no raw bytes or result
                    // points, always tagged QR_CODE. ResultHandlerFactory picks a handler from
                    // this Result, and performAction(0) runs that handler's first action.
                    barcodeResult = ScanResult(scanContent, null, null, BarcodeFormat.QR_CODE)
                    val resultHandler = ResultHandlerFactory.create(
                        this, barcodeResult
                    )
                    resultHandler.performAction(0)
                }
                else -> {}
            }
        }


        // The click is ignored until showQRCode has supplied a bitmap.
        clSave?.mClickListener = {
            qrBitmap?.let {
                saveImage(
                    context = this,
                    bitmap = qrBitmap!!,
                    content = scanContent,
                    type = QRCodeType.GEO.name,
                    barcodeFormat = scanFormat,
                )
            }
        }

        clShare?.mClickListener = {
            qrBitmap?.let {
                shareBitmap(qrBitmap!!)
            }
        }

        // Joins each row's title with its value on separate lines. A coordinate missing from the
        // intent appears as "null".
        val shareContent =
            "${clLatitude.getTitleText()} - $latitude" + "\n" + "${clLongitude.getTitleText()} - $longitude"


        // For the "myCodes" source, this method attaches no handler to ivMore.
        if (source != "myCodes") {
            ivMore?.clickWithTrigger {
                // The three lambdas are, in order, copy text, share text and show the code. Copy
                // and share both use shareContent.
                DialogUtils.showScanResultMoreDialog(
                    this@ScanQRCodeGeoResultActivity,
                    shareContent,
                    {
                        ShareUtils.copyText(
                            this@ScanQRCodeGeoResultActivity,
                            shareContent,
                            source,
                            QRCodeType.GEO.name,
                            scanFormat
                        )

                    },
                    {
                        ShareUtils.shareText(
                            this@ScanQRCodeGeoResultActivity,
                            getString(R.string.share),
                            shareContent,
                            source,
                            QRCodeType.GEO.name,
                            scanFormat
                        )
                    },
                    {
                        ShowCodeActivity.start(
                            this, scanContent, scanFormat, source = source,
                            logType = QRCodeType.GEO.name, isShowCode = true
                        )
                    },
                )
            }
        }

        // Created codes show the QR section and hide the divider and action buttons. When isCreate
        // is false, this block leaves visibility unchanged.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            line?.isVisible = false
            recyclerViewButton?.isVisible = false
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_geo_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and before the intent is handled.
        Bootstrap.init(this)

        handleGeoIntent(intent)
    }

    /**
     * The override only passes the new intent to handleGeoIntent. getIntent() still returns the
     * intent the activity was first started with.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleGeoIntent(intent)
    }
}
