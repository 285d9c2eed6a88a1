/*
 * Base for result screens that turns launch extras into screen state and sets the toolbar actions.
 * It decides when an interstitial is shown, both on opening and on leaving. onCreate bumps the
 * stored open counter before handleIntent reads the extras, so the opening check sees the new
 * count. The same holds for onNewIntent. onResume reloads the cached custom-code entry by
 * insertId. It also keeps the logo and background lists filled, and they are merged into items and
 * extraItems. Helper methods launch dialer, mail, SMS, contacts, browser and image saving, and
 * encode barcodes with a QR fallback. Launch failures are ignored.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import app.analytics.EventTracker
import app.codec.table.QrEncoder
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import app.util2.DisplayUtils
import app.scan.util.BitmapUtils
import app.qrcode.scanresult.AdShownObserver
import app.qrcode.scanresult.NativeAdObserver
import app.qrcode.scanresult.ScanResultObserver
import app.qrcode.scanresult.AdReloadObserver
import qrcode.reader.route.ContactPermissionHelper
import qrcode.reader.route.QRCodeRouter

import com.google.zxing.BarcodeFormat

import contact.intent.keys.VCard

import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import com.github.sumimakito.awesomeqr.option.color.Color as QrColors

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.regex.Pattern

import app.typeutil.clickWithTrigger

import logging.core.Logger

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.base.WalkieApplication
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.ui.main.MainActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.viewmodels.AdViewModel
import qrcode.reader.viewmodels.CreateViewModel
import qrcode.reader.viewmodels.CustomQRCodeViewModel
import qrcode.reader.viewmodels.InterstitialAdViewModel
import qrcode.reader.viewmodels.applicationViewModels
import qrcode.reader.views.gradient.GradientTextView

import io.reactivex.functions.Consumer

import app.links.uri.LinkUriParser

/**
 * Subclasses supply showQRCode to render the code bitmap; everything else is shared here.
 */
abstract class BaseScanResultActivity : BaseActivity() {

    companion object {
        const val NONE = 0
    }

    /**
     * Filled by handleIntent from the launching intent's extras, and refilled on every new intent.
     */
    var scanFormat: BarcodeFormat? = null
    @JvmField var scanContent: String? = null
    var source: String? = null
    var isCreateSuccess: Boolean? = null
    var createEntity: CreateEntity? = null
    var bitmap: Bitmap? = null
    /**
     * Replaced wholesale by itemsObserver whenever the logo path list emits.
     */
    var items = mutableListOf<LogoPathEntity>()

    var extraItems = mutableListOf<BackgroundPathEntity>()

    /**
     * No locale is given, so the device default applies; it is used only for the date column of
     * the CSV export.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Reset on each intent to non-auto colors with a white background.
     */
    var qrColors = QrColors()

    init {
        Pattern.compile("[a-zA-Z][a-zA-Z0-9+-.]+:")
        Pattern.compile("([a-zA-Z0-9\\-]+\\.){1,6}[a-zA-Z]{2,}(:\\d{1,5})?(/|\\?|$)")
    }

    /**
     * Stays -1 when the intent carries no "insert_id"; onResume passes it to getItemCache.
     */
    var insertId: Long = -1

    val adViewModel: AdViewModel by applicationViewModels()
    val interstitialViewModel: InterstitialAdViewModel by applicationViewModels()
    val customQRCodeViewModel: CustomQRCodeViewModel by applicationViewModels()
    /**
     * The getter is exposed on the JVM as createViewModelShared.
     */
    @get:JvmName("createViewModelShared")
    private val createViewModel: CreateViewModel by applicationViewModels()

    /**
     * When true, no interstitial is requested on opening or on finish.
     */
    private var isShowCode: Boolean? = false

    /**
     * Checked in finish; an exit interstitial is requested only while this is false.
     */
    @JvmField var adShown: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LocalConfig.instance.run {
            // Stores the current count plus one under "result_page_open_num" before handleIntent
            // compares resultPageOpenNum with the protection count.
            saveInt("result_page_open_num", resultPageOpenNum + 1)
        }

        handleIntent(intent)

        // These observers are bound to this activity's lifecycle, so they stop on destroy without
        // manual removal.
        interstitialViewModel.adState.observe(this, AdShownObserver(this))

        adViewModel.nativeAdLiveData.observe(this, NativeAdObserver(this))

        adViewModel.fetchEvent.observe(this, AdReloadObserver(this))
    }

    abstract fun showQRCode(bitmap: Bitmap?)


    /**
     * Goes straight to finish, so back presses also pass through the exit interstitial check in
     * finish.
     */
    override fun onBackPressed() {
        finish()
    }

    // Rebuilds the list from the base items and inserts the loaded entries after the first two
    private val itemsObserver = Observer<List<LogoPathEntity>> {
        items = logoItems.toMutableList()
        // Loaded entries go in at index 2. A base list of a, b, c plus loaded x, y gives a, b, x,
        // y, c. Fewer than two base entries would make addAll throw IndexOutOfBoundsException.
        items.addAll(2, it.toMutableList())
    }

    // One observer for the screen's life: observing it again on a later resume is a no-op.
    private val qrCodeObserver = ScanResultObserver<CustomQRCodeEntity>(this)

    private val extraItemsObserver = Observer<List<BackgroundPathEntity>> {
        extraItems = backLogos.toMutableList()
        // Same merge as for logos: loaded backgrounds land after the first two base entries.
        extraItems.addAll(2, it.toMutableList())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-runs the whole intent handling, including the toolbar setup and the opening
        // interstitial check.
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        scanFormat = intent?.getSerializableExtra("barcodeFormat") as BarcodeFormat?
        scanContent = intent?.getStringExtra("scan_content")
        // A missing extra yields -1, matching the field's default.
        insertId = intent?.getLongExtra("insert_id", -1L)!!
        createEntity = intent?.getParcelableExtra("createEntity")
        source = intent?.getStringExtra("source")
        isCreateSuccess = intent?.getBooleanExtra("isCreateSuccess", false)
        isShowCode = intent?.getBooleanExtra("isShowcode", false)


        qrColors.auto = false
        qrColors.background = resources.getColor(R.color.colorWhite)

        // "Done" mode follows a successful create, own-code mode applies when the source is
        // "myCodes", and any other case only shows the more icon.
        if (isCreateSuccess == true) {
            findViewById<ImageView>(R.id.ivMore)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvCreate)?.run {
                visibility = View.VISIBLE
                setTextColor(this@BaseScanResultActivity.resources.getColor(R.color.color_ff2f2dff))
                text = getString(R.string.done)
                clickWithTrigger {
                    (application as WalkieApplication).activities?.forEach {
                        if (it.javaClass != MainActivity::class.java) {
                            it.finish()
                        }
                    }
                }
            }
        } else if (isCreateSuccess == false && source == "myCodes") {
            findViewById<ImageView>(R.id.ivMore)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCreate)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivMore).clickWithTrigger {
                // The dialog title is the entity's formatted text, or empty when there is no
                // entity or type. The export builds a header row and one data row, each ending in
                // CRLF.
                DialogUtils.showHistoryItemMoreDialog(this, createEntity?.type?.let { createEntity?.formatText(it) } ?: "", true, exportCallback = {
                    val list = ArrayList<String>()
                    list.add("TYPE,DATE,CONTENT\r\n")
                    list.add(
                        "${createEntity?.type?.name},${dateFormat.format(
                            createEntity?.timestamp
                        )}\t,${ShareUtils.csvText(createEntity?.text)}\r\n"
                    )
                    ShareUtils.shareCsv(this, list)
                }, deleteCallBack = {
                    DialogUtils.showConfirmDeleteDialog(this) {
                        createEntity?.let { entity ->
                            createViewModel.deleteCreateHistoryItem(entity)
                        }
                        // Runs after confirmation even if createEntity is null.
                        finish()
                    }
                }, updateCalBack = {
                    createEntity?.let { entity ->
                        QRCodeRouter().openCreateScreen(
                            this, entity)
                    }
                }, shareCalBack = {
                   bitmap?.let { shareBitmap(it) }
                })

            }
        } else {
            // This branch attaches no click handler to the icon here.
            findViewById<ImageView>(R.id.ivMore)?.visibility = View.VISIBLE
        }
        Logger.tree.debug("source::$source")


        if (isShowCode == false && interstitialViewModel.isAdsEnabled()) {
            LocalConfig.instance.run {
                // Show the interstitial once the result page was opened more often than the protected count
                if(resultPageOpenNum > resultInterAdConfig?.protectionTimes!!){
                    interstitialViewModel.showWhenReady()
                }
            }
        }


    }


    /**
     * ACTION_DIAL only prefills the dialer. Any launch failure, such as having no dialer app, is
     * silently ignored.
     */
    fun dialNumber(phoneNum: String?) {
        try {
            val mIntent = Intent(Intent.ACTION_DIAL)
            val mUri = Uri.parse("tel:$phoneNum")
            mIntent.data = mUri
            startActivity(mIntent)
        } catch (e: Exception) {
        }

    }

    fun encodeBitmap(str: String?, barcodeFormat: BarcodeFormat?, metadata: String?, width: Int): Bitmap? {
        var bitmap: Bitmap?
        try {
            // A non-QR format that fails is retried once as QR with metadata "gp". A failing QR
            // attempt returns null, so the recursion is at most one level deep.
            bitmap = QrEncoder.encodeBitmap(str, barcodeFormat, metadata, width)
        } catch (ignored: Exception) {
            // Fall back to a QR code when the requested format can't be encoded
            bitmap = if (barcodeFormat !== BarcodeFormat.QR_CODE)
                encodeBitmap(str, BarcodeFormat.QR_CODE, "gp", width)
            else
                null
        }

        return bitmap
    }

    fun hideAdContainer() {
        // Layouts without ad_container are left untouched.
        if (findViewById<LinearLayout>(R.id.ad_container) != null) {
            findViewById<LinearLayout>(R.id.ad_container)?.visibility = View.GONE
        }
    }

    fun openUrl(url: String?, isHint: Boolean? = false) {
        if (url == null || url.isEmpty()) {
            return
        }

        var protocol: String? = null

        try {
            val uri = Uri.parse(url)
            // The scheme is used only to fill the hint message below, and stays null if parsing
            // fails.
            protocol = uri.scheme
        } catch (ignored: Throwable) {
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // The browsable VIEW intent carries the link as reshaped by LinkUriParser.parseLink,
            // not the raw string.
            intent.data = LinkUriParser.parseLink(url)
            startActivity(intent)
        } catch (e: Exception) {
            // Without isHint, a failed launch is silently ignored.
            if (isHint == true) {
                val regexShc = "^HC[0-9]:.{76,}\$"
                val patternHc1 = Pattern.compile(regexShc)
                val patternShc = Pattern.compile("^shc:.{76,}\$")
                val matcherHc1 = patternHc1.matcher(url)
                val matcherShc = patternShc.matcher(url)
                val isHc = matcherHc1.matches()
                val isShc = matcherShc.matches()
                // "shc:" followed by 80 characters gets the certificate dialog. "shc:abc" is too
                // short for either pattern and gets the generic hint naming the scheme.
                if (isHc || isShc) {
                    DialogUtils.showCertificateHintDialog(this)
                } else {
                    DialogUtils.showHintDialog(this, getString(R.string.browser_cannot_open_hint, protocol))
                }
            }
        }

    }

    fun saveImage(context: Context, bitmap: Bitmap, content: String?, type: String?, barcodeFormat: BarcodeFormat?) {
        // Content longer than 80 characters is logged as its first 80 only. Null or missing values
        // log as "UNKNOWN", or as an empty code.
        EventTracker.logEvent(
            "resultSave_clk", ext = hashMapOf(
                "type" to (type ?: "UNKNOWN"),
                "code_type" to (barcodeFormat?.name ?: "UNKNOWN"),
                "code" to (if (!content.isNullOrEmpty() && content.length > 80) content.substring(0, 80) else content
                    ?: "")
            )
        )
        // RxPermissions combines both results. granted is true only if both are granted, and the
        // rationale flag is true if either may still be asked.
        PermissionRequester(this).requestEachCombined(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
        )
            .subscribe(Consumer {
                if (it.granted) {
                    val isSaved = BitmapUtils.saveBitmap(context, bitmap)
                    // The toast appears only when BitmapUtils reports a successful save.
                    if (isSaved) Toast.makeText(
                        context,
                        context.getString(R.string.saved_successfully),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else if (!it.shouldShowRequestPermissionRationale) {
                    // Denied with no rationale means the system will not prompt again, so the user
                    // is sent to app settings. A plain denial does nothing.
                    ContactPermissionHelper.openAppSettings(this)
                }
            })
    }


    fun sendEmail(toEmail: String?) {
        try {
            val sendIntent = Intent(Intent.ACTION_SEND, Uri.parse("mailto:"))
            val recipients = arrayOf(toEmail)
            // The address goes in as a one-element EXTRA_EMAIL array. Launch failures are ignored.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients)
            sendIntent.type = "text/plain"
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            startActivity(sendIntent)
        } catch (e: Exception) {
        }

    }

    fun sendSms(number: String, body: String) {
        try {
            // The number sits in the smsto URI and the text in "sms_body"; launch failures are
            // ignored.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number"))
            intent.putExtra("sms_body", body)
            intent.putExtra("compose_mode", true)
            startActivity(intent)
        } catch (e: Exception) {
        }

    }

    fun addContact(phoneNum: String){
        try {
            val numbers = arrayOfNulls<String>(1)
            numbers[0] = phoneNum
            val contactIntent = Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI)
            contactIntent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            // Caps the copy at one number, so only VCard.TEL[0] receives phoneNum. An empty
            // VCard.TEL adds no extra.
            val len = Math.min(1, VCard.TEL.size)
            for (i in 0 until len) {
                contactIntent.putExtra(VCard.TEL[i], numbers[i])
            }

            startActivity(contactIntent)

        } catch (e: Exception) {
        }
    }

    fun bindAdLabel(
        labelText: String?,
        resource: Int,
        icon: ImageView?,
        labelView: TextView?,
        anchorId: Int?
    ) {

        // The icon is shown at once; its position is settled after layout in the posted block.
        icon?.setImageResource(resource)

        icon?.isVisible = true

        // Places the icon beside a single-line label when it fits, otherwise below it
        icon?.post {
            // A null label leaves the icon's constraints as they were, as do non-ConstraintLayout
            // params.
            labelText?.let { label ->
                val layoutParams = icon.layoutParams as? androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
                if (layoutParams != null) {
                    val paint = labelView?.paint
                    val sizeLabelFirstLine = paint?.measureText(label)
                    when {

                        (labelView?.lineCount == 1) && (sizeLabelFirstLine != null) -> {
                            val offset = if (label.startsWith(("https"))) 88 else 72
                            // On a 1080 px screen, with the offset converting to 216 px, a 600 px
                            // label and a 120 px icon total 720 px. That is under 864, so the icon
                            // is centred beside the anchor.
                            if (sizeLabelFirstLine + icon.measuredWidth < DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(
                                    offset
                                )
                            ) {
                                // With a null anchorId, a fitting label leaves the constraints
                                // unchanged.
                                if (anchorId != null) {
                                    layoutParams.topToTop = anchorId
                                    layoutParams.bottomToBottom = anchorId
                                    layoutParams.setMargins(0, DisplayUtils.dp2px(8), 0, 0)
                                }
                            } else {
                                // -1 clears the vertical constraints, the same as
                                // ConstraintLayout's UNSET, and a 12dp top margin pushes the icon
                                // below.
                                layoutParams.topToTop = -1
                                layoutParams.bottomToBottom = -1
                                layoutParams.setMargins(0, DisplayUtils.dp2px(12), 0, 0)
                            }
                        }
                        else -> {
                            layoutParams.topToTop = -1
                            layoutParams.bottomToBottom = -1
                            layoutParams.setMargins(0, DisplayUtils.dp2px(12), 0, 0)
                        }
                    }
                    // Reassigning the params makes the view apply the edited constraints and
                    // request a new layout.
                    icon.layoutParams = layoutParams
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The Pro badge shows only for non-VIP users, and VIP users also lose the ad container.
        findViewById<GradientTextView>(R.id.tvPro)?.visibility = if (!LocalConfig.instance.isVip) View.VISIBLE else View.GONE

        if (LocalConfig.instance.isVip) {
            hideAdContainer()
        }

        Logger.tree.debug("Base  InsertId::$insertId")


        // Reloaded on every resume, so returning from an edit refreshes the cached entry.
        customQRCodeViewModel.getItemCache(insertId)

        // Adding the same observer instance again on a later resume does not register a second
        // copy. Because these are not lifecycle-bound, they must be removed in onDestroy.
        customQRCodeViewModel.logoPathList.observeForever(itemsObserver)
        customQRCodeViewModel.backgroundPathList.observeForever(extraItemsObserver)

        customQRCodeViewModel.itemCache.observe(this, qrCodeObserver)
    }

    override fun onDestroy() {
        // Without this, the forever observers would keep referencing and updating this activity
        // after it is destroyed.
        customQRCodeViewModel.logoPathList.removeObserver(itemsObserver)
        customQRCodeViewModel.backgroundPathList.removeObserver(extraItemsObserver)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()

        if (isShowCode == false && interstitialViewModel.isAdsEnabled() && adShown == false) {
            LocalConfig.instance.run {
                // Past the protected count, the ad is always requested. Within it, the ad is
                // requested unless protectionEffect is "adFree": with protectionTimes 3 and count
                // 2, "adFree" skips the ad and any other effect shows it.
                if(resultPageOpenNum > resultInterAdConfig?.protectionTimes!! || !TextUtils.equals(LocalConfig.instance.resultInterAdConfig?.protectionEffect, "adFree")){
                    interstitialViewModel.showWhenReady()
                }
            }
        }
    }

}
