/*
 * Shows a geo QR code result, either scanned or created: it reads latitude, longitude and a create
 * flag from the intent and fills the title and value views. initView also wires buttons for
 * customizing, opening the map, saving, sharing and a more-options dialog. It runs again on
 * onNewIntent, so a reused activity shows the new coordinates. Views are looked up through a
 * per-activity map, so each id is searched once. Save and share use the bitmap last passed to
 * showQRCode.
 */
package qrcode.reader.ui.scanResultA

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.result.actions.BaseResultHandler
import app.result.actions.ResultHandlerFactory
import com.google.zxing.BarcodeFormat
import app.typeutil.clickWithTrigger
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientTextView

class AScanQRCodeGeoResultActivity :
    BaseScanResultActivity() {
    private var qrBitmap: Bitmap? = null
    /**
     * Save and share do nothing while this bitmap is null.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        findViewCached<ImageView>(R.id.ivQrCode).setImageBitmap(qrBitmap)
    }

    /**
     * Stays null if the intent is null, which is why it is compared with == true.
     */
    private var isCreate: Boolean? = null
    private var qrResult: ScanResult? = null
    private fun initView(data: Intent?) {
        // A missing extra gives null, which leaves the value view empty.
        latitude = data?.getStringExtra("latitude")
        longitude = data?.getStringExtra("longitude")
        isCreate = data?.getBooleanExtra("isCreate", false)

        findViewCached<ConstraintLayout>(R.id.clCustomQrcode).clickWithTrigger {
            // VIP status is checked at click time, not when the listener is set.
            if (LocalConfig.instance.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(this, it, insertId = insertId, createEntity = createEntity)
                }
            } else PROActivity.start(this, "myCodesCus")
        }

        findViewCached<TextView>(R.id.tvTopTitle).text = getString(R.string.geo)
        // The uppercased titles must be set before shareContent is built, because it reads these
        // views' text.
        findViewCached<TextView>(R.id.tvLatitudeTitle).text =
            getString(R.string.latitude).uppercase(Locale.getDefault())
        findViewCached<TextView>(R.id.tvLongitudeTitle).text =
            getString(R.string.longitude).uppercase(Locale.getDefault())

        findViewCached<TextView>(R.id.tvLatitudeContent).text = latitude
        findViewCached<TextView>(R.id.tvLongitudeContent).text = longitude

        findViewCached<GradientTextView>(R.id.tvSend).text = getString(R.string.show_on_map)
        findViewCached<ImageView>(R.id.ivBack).clickWithTrigger { finish() }

        findViewCached<GradientTextView>(R.id.tvSend).clickWithTrigger {
            // Wraps scanContent in a ZXing Result with no raw bytes or points, so the factory
            // picks a handler from the text alone, then runs the handler's action at index 0.
            qrResult = ScanResult(scanContent, null, null, BarcodeFormat.QR_CODE)
            val data: BaseResultHandler = ResultHandlerFactory.create(this, qrResult)
            data.performAction(0)
        }

        findViewCached<GradientConstraintLayout>(R.id.clSave).clickWithTrigger {
            qrBitmap?.let {
                saveImage(this, it, scanContent, QRCodeType.GEO.name, scanFormat)
            }
        }

        findViewCached<GradientConstraintLayout>(R.id.clShare).clickWithTrigger {
            qrBitmap?.let {
                shareBitmap(it)
            }
        }

        // Text used for copying and sharing: "<title> - <value>" for latitude and longitude
        val shareContent = String.format(
            "%s - %s\n%s - %s",
            findViewCached<TextView>(R.id.tvLatitudeTitle).text.toString(),
            latitude,
            findViewCached<TextView>(R.id.tvLongitudeTitle).text.toString(),
            longitude
        )

        // Copy, share and show-code are offered only when source is not "myCodes". shareContent is
        // fixed when the listener is set: if the titles read "LATITUDE" and "LONGITUDE", latitude
        // "40.1" and longitude "-3.5" give "LATITUDE - 40.1\nLONGITUDE - -3.5", and a null value
        // prints as "null".
        if (source != "myCodes") {
            // The nullable type and ?. let a layout without ivMore skip the dialog.
            findViewCached<ImageView?>(R.id.ivMore)?.clickWithTrigger {
                DialogUtils.instance.showScanResultMoreDialog(
                    this,
                    shareContent,
                    {
                        ShareUtils.copyText(
                            this,
                            shareContent,
                            source,
                            QRCodeType.GEO.name,
                            scanFormat
                        )
                    },
                    { ShareUtils.shareText(
                        this,
                        getString(R.string.share),
                        shareContent,
                        source,
                        QRCodeType.GEO.name,
                        scanFormat
                    ) },
                    {
                        AShowCodeActivity.start(
                            this,
                            scanContent,
                            scanFormat,
                            source,
                            QRCodeType.GEO.name,
                            true
                        )
                    }
                )
            }
        }

        // clQRCode is only ever shown here, never hidden, so a later intent without the flag
        // leaves it as it was.
        if (isCreate == true) {
            findViewCached<GradientConstraintLayout>(R.id.clQRCode).visibility = View.VISIBLE
        }
    }


    private val viewCache = HashMap<Int, View?>()
    private var latitude: String? = null
    private var longitude: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this@AScanQRCodeGeoResultActivity)
        initView(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        // initView reads the passed intent directly, because getIntent still returns the first
        // one.
        super.onNewIntent(intent)
        initView(intent)
    }


    override fun getLayoutRes() = R.layout.a_activity_qrcode_geo_result

    /**
     * The cast is unchecked, so a wrong T fails where the value is used. getOrPut does not keep
     * null results, so a missing id is searched again on each call.
     */
    fun <T : View?> findViewCached(id: Int) : T{
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }

    companion object {
        // Matches "geo:" URIs: latitude, longitude, optional altitude and optional query
        private val pattern =
            Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE)
    }
}
