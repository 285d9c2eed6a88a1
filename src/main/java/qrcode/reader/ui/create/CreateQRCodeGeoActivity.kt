/*
 * Lets the user enter a latitude and longitude and turns them into a "geo:lat,lon" QR code text.
 * When started with a saved entity, it parses that entity's text to fill in the fields, and a tap
 * on create updates that record and opens the result screen at once. Without an entity, the tap
 * sets the inherited pendingSave flag and adds a new history record. The result screen then opens
 * from onEntityInserted, using the returned insert id.
 */
package qrcode.reader.ui.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.analytics.EventTracker
import app.create.listeners.GeoLatitudeWatcher
import app.create.listeners.GeoLongitudeWatcher
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result as ScanResult
import lib.ui.setup.Bootstrap
import java.util.regex.Pattern
import app.typeutil.clickWithTrigger
import kotlinx.android.synthetic.main.activity_create_qrcode_geo.*
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.scanResult.ScanQRCodeGeoResultActivity

class CreateQRCodeGeoActivity : BaseCreateActivity() {

    private var qrCodeResult: ScanResult? = null
    private var entity: CreateEntity? = null

    companion object {
        /**
         * The extra keys here must match the ones onCreate reads back.
         */
        fun start(
            context: Context,
            model: CreateQRCodeType? = null,
            entity: CreateEntity? = null
        ) {
            val intent = Intent(context, CreateQRCodeGeoActivity::class.java)
            intent.putExtra("create_code_model", model)
            intent.putExtra("create_entity", entity)
            context.startActivity(intent)
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.activity_create_qrcode_geo

    // geo:latitude,longitude[,altitude][?query]
    private val geoPattern =
        Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", Pattern.CASE_INSENSITIVE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)

        if (intent != null) {
            val intentModel = intent.getParcelableExtra<CreateQRCodeType>("create_code_model")
        }
        // A null entity means a new code is being created rather than an existing one edited.
        entity = intent?.getParcelableExtra("create_entity")

        tvCreate.visibility = View.VISIBLE
        // The create button starts disabled.
        tvCreate.isEnabled = false
        tvTopTitle.text = getString(R.string.geo)
        tvLatitudeTitle.text = getString(R.string.latitude).toUpperCase()
        tvLongitudeTitle.text = getString(R.string.longitude).toUpperCase()
        bindEditTextFocus(etLatitude)
        bindEditTextFocus(etLongitude)
        etLatitude.requestFocus()
        // Only text that fully matches geoPattern fills the fields, and altitude and query are
        // dropped, so "geo:12.5,-3.1,100" fills in 12.5 and -3.1.
        entity?.text.takeUnless { it.isNullOrEmpty() }?.let {
            val matcher = geoPattern.matcher(entity?.text)
            if (matcher.matches()) {
                val lat = matcher.group(1)
                val lon = matcher.group(2)
                etLatitude.setText(lat)
                // Puts the cursor at the end of the filled-in latitude.
                lat?.let { etLatitude.setSelection(lat.length) }
                etLongitude.setText(lon)
            }
        }
        tvCreate.clickWithTrigger {
            pendingSave = true
            // The field text goes in as typed with no checks here, so 40.7 and -74.0 give
            // "geo:40.7,-74.0".
            val result = "geo:${etLatitude.text}" + "," + etLongitude.text
            qrCodeResult = ScanResult(result, null, null, BarcodeFormat.QR_CODE)
            // Editing path: opens the result with the entity's own id and updates its history,
            // then returns so no new record is added.
            entity?.let {
                it.timestamp = System.currentTimeMillis()
                ScanQRCodeGeoResultActivity.start(
                    this@CreateQRCodeGeoActivity, qrCodeResult, true,
                    "myCodes", it, it.id.toLong(), true
                )
                createViewModel.updateCreateHistory(result, entity)
                return@clickWithTrigger
            }
            val createType = QRCodeType.GEO
            val newEntity = CreateEntity(
                text = qrCodeResult?.text,
                timestamp = System.currentTimeMillis(),
                type = createType
            )
            // Kept so onEntityInserted can pass the new entity to the result screen.
            entity = newEntity
            EventTracker.instance.logGenerateCodeSucceed(createType.name, result)
            createViewModel.addCreateHistory(qrCodeResult, createType)
        }

        ivBack.clickWithTrigger { finish() }
        // each field's watcher checks the other field
        etLatitude.addTextChangedListener(GeoLongitudeWatcher(this))
        etLongitude.addTextChangedListener(GeoLatitudeWatcher(this))
    }

    override fun onEntityInserted(insertId: Long?) {
        // Null and -1 ids are ignored. Clearing pendingSave stops a later insert callback from
        // opening the result screen a second time.
        if (pendingSave && insertId != null && insertId != -1L) {
            pendingSave = false
            ScanQRCodeGeoResultActivity.start(
                this@CreateQRCodeGeoActivity, qrCodeResult, true,
                "myCodes", entity, insertId, true
            )
            // Cleared so the next tap takes the new-record path again.
            entity = null
        }
    }

}
