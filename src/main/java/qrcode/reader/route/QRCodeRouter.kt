/*
 * Routes a stored or created code to the screen that shows it. The first routeScanResult rebuilds
 * a ZXing Result from the stored text and format. A supplied handler, or one built by the factory,
 * gives the parsed type when no category is stored. It then chooses a screen by barcode format
 * first, then by type and by text prefixes. The second routeScanResult chooses by the created
 * QRCodeType and passes true as the create flag in every branch, together with the entity and row
 * id. openCreateScreen maps the same created types onto create screens filled from the entity, and
 * no state is kept between calls.
 */
package qrcode.reader.route

import android.app.Activity
import android.content.Context
import app.result.actions.BaseResultHandler
import app.result.actions.ResultHandlerFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.ParsedResultType
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.model.CreateQRCodeType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.create.CreateQRCodeCalendarActivity
import qrcode.reader.ui.create.CreateQRCodeEmailActivity
import qrcode.reader.ui.create.CreateQRCodeGeoActivity
import qrcode.reader.ui.create.CreateQRCodePROUrlActivity
import qrcode.reader.ui.create.CreateQRCodeSpotifyActivity
import qrcode.reader.ui.create.CreateQRCodeTxtActivity
import qrcode.reader.ui.create.CreateQRCodeVcardActivity
import qrcode.reader.ui.create.CreateQRCodeViberWhatsAppActivity
import qrcode.reader.ui.create.CreateQRCodeWifiActivity
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.ui.scanResult.ScanQRCodeCalendarResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeEmailResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeGeoResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeMsgResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeSpotifyResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeVcardResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeViberWhatsAppResultActivity
import qrcode.reader.ui.scanResult.ScanQRCodeWifiResultActivity

/**
 * Opens the result screen of a stored code (history, batch list, folder, My Codes) the way the
 * scanner opens a fresh scan, and the create screen of a created code for editing.
 */
class QRCodeRouter {

    /**
     * A stored scan: one-dimensional formats open the product page; other codes open the result
     * screen of their parsed type ([category] when stored, else the type parsed from [text]).
     */
    fun routeScanResult(
        activity: Activity,
        text: String?,
        barcodeFormat: BarcodeFormat?,
        resultHandler: BaseResultHandler? = null,
        category: ParsedResultType?,
        source: String,
        createEntity: CreateEntity? = null,
        insertId: Long? = null
    ) {
        // Null or empty text opens nothing and raises no error, so the tap simply has no effect.
        if (text.isNullOrEmpty()) return
        // The rebuilt Result holds only the text and the format, with no raw bytes or result
        // points.
        val result = Result(text, null, null, barcodeFormat)
        // A passed handler is reused; only without one is a new handler built here, and it is
        // later handed to the text screen.
        val handler = resultHandler ?: ResultHandlerFactory.create(activity, result)
        // A stored category wins over the parsed type; when both are null, the type switch below
        // falls to its else branch.
        val type = category ?: handler.parsedResult?.type
        // Passing any entity marks the screen as showing a created code, and the same flag goes to
        // every result screen below.
        val isCreate = createEntity != null
        // The format check runs before the type check, so any linear barcode opens the product
        // screen whatever its parsed type; a null format falls through to the type switch.
        when (barcodeFormat) {
            BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E -> {
                // The fourth argument tells the product screen whether the text parsed as a
                // product code.
                OpenFoodFactsDetailActivity.start(activity, result, null, type == ParsedResultType.PRODUCT, source)
                return
            }
            else -> {}
        }
        // A null type, or a type with no branch of its own, ends in the else branch (the Spotify
        // or text screen).
        when (type) {
            ParsedResultType.ADDRESSBOOK ->
                ScanQRCodeVcardResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.EMAIL_ADDRESS ->
                ScanQRCodeEmailResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.SMS ->
                ScanQRCodeMsgResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.WIFI ->
                ScanQRCodeWifiResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.GEO ->
                ScanQRCodeGeoResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.CALENDAR ->
                ScanQRCodeCalendarResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            ParsedResultType.URI -> when {
                // These are substring tests anywhere in the text, not host checks, so a host name
                // that appears only in a query string also matches.
                text.contains("facebook.com") || text.contains("youtu.be") ||
                    text.contains("twitter.com") || text.contains("instagram.com") ->
                    ScanQRCodeProUrlResultActivity.start(activity, result, createEntity, insertId, isCreate, source)
                // This screen and the pro URL screen take the entity and id before the flag and
                // source, unlike the other screens here.
                text.startsWith("viber:") || text.startsWith("whatsapp:") ->
                    ScanQRCodeViberWhatsAppResultActivity.start(activity, result, createEntity, insertId, isCreate, source)
                text.startsWith("geo:") ->
                    ScanQRCodeGeoResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
                // Only the "spotify:search:" prefix counts; other Spotify URIs open the text
                // screen.
                text.startsWith("spotify:search:") ->
                    ScanQRCodeSpotifyResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
                else ->
                    ScanQRCodeTxtResultActivity.start(activity, result, handler, isCreate, source, createEntity, insertId)
            }
            else -> if (text.startsWith("spotify:search:")) {
                // Spotify search text that did not parse as a URI still opens the Spotify screen.
                ScanQRCodeSpotifyResultActivity.start(activity, result, isCreate, source, createEntity, insertId)
            } else {
                ScanQRCodeTxtResultActivity.start(activity, result, handler, isCreate, source, createEntity, insertId)
            }
        }
    }

    /**
     * A created code (My Codes): opens the result screen its create screen opens after saving,
     * chosen by the created type, with the entity and its row id for edit, share and delete.
     */
    fun routeScanResult(
        activity: Activity,
        text: String?,
        format: BarcodeFormat,
        type: QRCodeType?,
        from: String,
        entity: CreateEntity,
        id: Long
    ) {
        // As in the other overload, null or empty text opens nothing.
        if (text.isNullOrEmpty()) return
        val result = Result(text, null, null, format)
        // Each branch passes true as the create flag; a null type or a type with no branch opens
        // the text screen with a newly built handler.
        when (type) {
            QRCodeType.EMAIL -> ScanQRCodeEmailResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.WIFI -> ScanQRCodeWifiResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.VCARD -> ScanQRCodeVcardResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.GEO -> ScanQRCodeGeoResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.SPOTIFY -> ScanQRCodeSpotifyResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.CALENDAR -> ScanQRCodeCalendarResultActivity.start(activity, result, true, from, entity, id)
            QRCodeType.MESSAGE -> ScanQRCodeMsgResultActivity.start(activity, result, true, from, entity, id)
            // All four social types share one screen, which tells them apart from the entity it is
            // given.
            QRCodeType.FACEBOOK, QRCodeType.YOUTUBE, QRCodeType.INSTAGRAM, QRCodeType.TWITTER ->
                ScanQRCodeProUrlResultActivity.start(activity, result, entity, id, true, from)
            QRCodeType.VIBER, QRCodeType.WHATSAPP ->
                ScanQRCodeViberWhatsAppResultActivity.start(activity, result, entity, id, true, from)
            else -> ScanQRCodeTxtResultActivity.start(
                activity, result, ResultHandlerFactory.create(activity, result), true, from, entity, id
            )
        }
    }

    /** Opens the create screen of the entity's type in edit mode, filled from the entity. */
    fun openCreateScreen(context: Context, entity: CreateEntity) {
        // The model wraps the same type that the switch below reads.
        val model = CreateQRCodeType(entity.type)
        when (entity.type) {
            // The email screen is entered through startActivity, not start.
            QRCodeType.EMAIL -> CreateQRCodeEmailActivity.startActivity(context, model, entity)
            QRCodeType.WIFI -> CreateQRCodeWifiActivity.start(context, model, entity)
            QRCodeType.VCARD -> CreateQRCodeVcardActivity.start(context, model, entity)
            QRCodeType.GEO -> CreateQRCodeGeoActivity.start(context, model, entity)
            QRCodeType.SPOTIFY -> CreateQRCodeSpotifyActivity.start(context, model, entity)
            QRCodeType.FACEBOOK, QRCodeType.YOUTUBE, QRCodeType.INSTAGRAM, QRCodeType.TWITTER ->
                CreateQRCodePROUrlActivity.start(context, model, entity)
            // This screen is entered through launch, not start.
            QRCodeType.VIBER, QRCodeType.WHATSAPP -> CreateQRCodeViberWhatsAppActivity.launch(context, model, entity)
            QRCodeType.CALENDAR -> CreateQRCodeCalendarActivity.start(context, model, entity)
            else -> CreateQRCodeTxtActivity.start(context, model, entity)
        }
    }
}
