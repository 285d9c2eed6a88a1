/*
 * Shows a scanned or created URL code: it classifies the link, decorates it as a tappable span,
 * fetches a link preview card and binds buttons to copy, save, share or open the link. onCreate
 * and onNewIntent both run initView, which reads the isCreate extra and wires every handler. When
 * isCreate is false, initView starts the TextCrawler, and its callback, contentCallback, fills the
 * preview views and loads the icon and main image through Glide. The QR bitmap arrives separately
 * through showQRCode and is needed before save and share do anything.
 */
package qrcode.reader.ui.scanResultA

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.HapticFeedbackConstants
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import app.productdetail.ProductLinkSpan
import app.util2.DisplayUtils
import app.text.span.PaddedImageSpan

import lib.ui.setup.Bootstrap
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import app.typeutil.clickWithTrigger

import kotlinx.android.synthetic.main.a_activity_qrcode_pro_url_result.*

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResult.BaseScanResultActivity
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

/**
 * Screen for URL results; the link text comes from the inherited scanContent, and qrCodeType
 * records the detected kind so that copy, save and share calls can pass its name along.
 */
class AScanQRCodeProUrlResultActivity : BaseScanResultActivity() {

    /**
     * Stores the bitmap for the save and share buttons and shows it; until this runs, those
     * buttons do nothing.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(qrBitmap)
    }

    private var qrCodeType: QRCodeType? = null
    /**
     * Nullable, so when initView gets a null intent this stays null, and neither the preview fetch
     * (needs false) nor the QR block (needs true) runs.
     */
    private var isCreate: Boolean? = false
    private var qrBitmap: Bitmap? = null
    /**
     * Crawls the link for preview data and also formats the URL shown in the card; onDestroy
     * cancels it.
     */
    private var presenter: TextCrawler? = TextCrawler()
    /**
     * Receives the crawl result started in initView and decides which parts of the preview card to
     * show.
     */
    private val contentCallback: LinkPreviewCallback = object : LinkPreviewCallback {
        override fun onPos(sourceContent: SourceContent, isEmpty: Boolean) {
            if (isEmpty) {
                clUrlPreview.visibility = View.GONE
            } else {
                var mainImage = sourceContent.image
                // When image is empty, the first entry of images is used as the main image.
                if (mainImage.isNullOrEmpty() && sourceContent.images.isNotEmpty()) {
                    mainImage = sourceContent.images[0]
                }
                // With nothing usable at all the card is hidden; otherwise it is only forced
                // visible when both title and description exist, and keeps its current visibility
                // in other cases.
                if (sourceContent.title.isNullOrEmpty() && sourceContent.description.isNullOrEmpty() && sourceContent.icon.isNullOrEmpty() && mainImage.isNullOrEmpty()) {
                    clUrlPreview.visibility = View.GONE
                }
                if (!sourceContent.title.isNullOrEmpty() && !sourceContent.description.isNullOrEmpty()) {
                    clUrlPreview.visibility = View.VISIBLE
                }

                if (!sourceContent.title.isNullOrEmpty()) {
                    tvPreviewTitle.visibility = View.VISIBLE
                    tvPreviewTitle.text = sourceContent.title
                }

                if (!sourceContent.url.isNullOrEmpty()) {
                    tvPreviewUrl.visibility = View.VISIBLE
                    // Shows the link from tvUrl, formatted by the crawler, not sourceContent.url,
                    // which is only checked for emptiness.
                    tvPreviewUrl.text = presenter?.displayUrl(tvUrl?.getContentString()?.trim()?.toString())
                }

                if (!sourceContent.description.isNullOrEmpty()) {
                    tvPreviewDec.visibility = View.VISIBLE
                    tvPreviewDec.text = sourceContent.description
                }

                if (!sourceContent.icon.isNullOrEmpty()) {
                    ivIcon.visibility = View.VISIBLE
                    Glide.with(this@AScanQRCodeProUrlResultActivity).load(sourceContent.icon).apply(
                        RequestOptions()
                            .override(DisplayUtils.dp2px(20), DisplayUtils.dp2px(20))
                    ).listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the failure was handled; the card then stays
                        // only if a title remains together with a description or main image.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            runOnUiThread {
                                clUrlPreview.visibility =
                                    if (!sourceContent.title.isNullOrEmpty() && (!sourceContent.description.isNullOrEmpty() || !mainImage.isNullOrEmpty())) View.VISIBLE else View.GONE
                            }
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The request is submitted without a view target, so the drawable is
                            // set by hand on the UI thread, and only while the activity is alive;
                            // return true exits onResourceReady from inside the inline let.
                            resource.let {
                                if (!isFinishing && !isDestroyed) {
                                    runOnUiThread { ivIcon?.setImageDrawable(resource) }
                                }
                                return true
                            }
                        }
                    }).submit()
                }

                // The icon-and-URL row is shown if either an icon or a title exists, independent
                // of whether the icon later loads.
                llIconAndUrl.visibility =
                    if (!sourceContent.icon.isNullOrEmpty() || !sourceContent.title.isNullOrEmpty()) View.VISIBLE else View.GONE
                if (!mainImage.isNullOrEmpty()) {
                    // Main image is sized to 340 by 170 dp, with its top corners rounded by 12 dp
                    // so it sits flush under the card edge.
                    val options = RequestOptions().override(
                        DisplayUtils.dp2px(340),
                        DisplayUtils.dp2px(170)
                    )
                    Glide.with(this@AScanQRCodeProUrlResultActivity).load(mainImage)
                        .apply(options)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                runOnUiThread {
                                    // Mirrors the icon failure rule: with the image gone, the card
                                    // needs a title plus a description or icon.
                                    clUrlPreview.visibility =
                                        if (!sourceContent.title.isNullOrEmpty() && (!sourceContent.description.isNullOrEmpty() || !sourceContent.icon.isNullOrEmpty())) View.VISIBLE else View.GONE
                                }
                                return true
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                resource.let {
                                    if (!isFinishing && !isDestroyed) {
                                        runOnUiThread { ivImage?.setImageDrawable(resource) }
                                    }
                                    return true
                                }
                            }
                        })
                        .transform(
                            RoundedCornersTransformation(
                                DisplayUtils.dp2px(12),
                                0,
                                RoundedCornersTransformation.CornerType.TOP
                            )
                        ).submit()
                }
            }
        }

        override fun onPre() {
        }

    }

    // Opens the link in the Facebook app when it is installed and enabled
    fun createOpenUrlIntent(context: Context, url: String): Intent {
        val packageManager = context.packageManager
        var uri = Uri.parse(url)
        try {
            val applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0)
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=$url")
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        return Intent(Intent.ACTION_VIEW, uri)
    }

    override fun getLayoutRes(): Int {
        return R.layout.a_activity_qrcode_pro_url_result
    }

    fun initView(intent: Intent?) {
        // Only isCreate comes from the passed intent; the content itself comes from the inherited
        // scanContent property.
        isCreate = intent?.getBooleanExtra("isCreate", false)
        // Local snapshot so the null checks below smart-cast; the click lambdas read
        // this.scanContent at click time instead.
        val scanContent = scanContent
        clCustomQrcode.clickWithTrigger {
            // Non-VIP users are sent to the PRO screen with the tag myCodesCus instead of the
            // customizer.
            if (LocalConfig.isVip) {
                this.scanContent?.let {
                    CustomQrcodeActivity.start(
                        this,
                        it,
                        insertId = insertId,
                        createEntity = createEntity
                    )
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }

        }

        ivBack.clickWithTrigger { finish() }

        tvUrl.setContentText(this.scanContent)

        // Default button label; only the four social branches below replace it.
        tvSend.text = getString(R.string.search_browser)

        try {
            // First match wins, so content containing both facebook and youtu.be is typed
            // FACEBOOK; plain contains checks also match these words anywhere in the text, not
            // just in the host.
            if (scanContent != null && scanContent.contains("facebook")) {
                qrCodeType = QRCodeType.FACEBOOK
                tvTopTitle.text = getString(R.string.facebook)
                tvUrl.setTitleText(getString(R.string.facebook))
                tvSend.text = getString(R.string.open_in_facebook)
            } else if (scanContent != null && scanContent.contains("youtu.be")) {
                qrCodeType = QRCodeType.YOUTUBE
                tvTopTitle.text = getString(R.string.youtube)
                tvUrl.setTitleText(getString(R.string.youtube))
                tvSend.text = getString(R.string.open_in_youtube)
            } else if (scanContent != null && scanContent.contains("twitter.com")) {
                qrCodeType = QRCodeType.TWITTER
                tvTopTitle.text = getString(R.string.twitter)
                tvUrl.setTitleText(getString(R.string.twitter))
                tvSend.text = getString(R.string.open_in_twitter)
            } else if (scanContent != null && scanContent.contains("instagram.com")) {
                qrCodeType = QRCodeType.INSTAGRAM
                tvTopTitle.text = getString(R.string.instagram)
                tvUrl.setTitleText(getString(R.string.instagram))
                tvSend.text = getString(R.string.open_in_instagram)
            } else {
                qrCodeType = QRCodeType.URL
                tvTopTitle.text = getString(R.string.url)
                tvUrl.setTitleText(getString(R.string.url))
            }
        } catch (e: Exception) {
            qrCodeType = QRCodeType.URL
            tvTopTitle.text = getString(R.string.url)
            tvUrl.setTitleText(getString(R.string.url))
        }

        tvUrl.getTextContentView().apply {
            // Reads the text just set by setContentText, so the spans wrap the displayed content.
            var spanText: CharSequence = text
            var span = SpannableString(spanText)
            // Secure links get a lock icon in front of the text
            if (scanContent != null && scanContent.startsWith("https")) {
                val mutedDrawable = this@AScanQRCodeProUrlResultActivity.resources.getDrawable(R.drawable.icon_safe_url)
                mutedDrawable.setBounds(
                    0,
                    0,
                    DisplayUtils.dp2px(16),
                    DisplayUtils.dp2px(16)
                )
                val centerImageSpan = PaddedImageSpan(mutedDrawable, 0, 0)
                val spaceText = " $spanText"
                spanText = spaceText
                span = SpannableString(spaceText)
                span.apply {
                    setSpan(
                        centerImageSpan,
                        0,
                        1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

            }
            span.apply {
                // The link span covers the full text, including the icon position;
                // EXCLUSIVE_INCLUSIVE lets text appended at the end join the span.
                setSpan(ProductLinkSpan(this@AScanQRCodeProUrlResultActivity), 0, spanText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }

            text = span
            // Without LinkMovementMethod the clickable span would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        if (isCreate == false) {
            var castedUrl =
                tvUrl?.getContentString()
            if (castedUrl != null && castedUrl.startsWith("www.")) {
                castedUrl = "http://$castedUrl"
            }

            presenter?.makePreview(contentCallback, castedUrl)
        }

        val iconView = tvUrl?.getImageView()
        val contentView = tvUrl?.getTextContentView()
        // Passes the copy icon and the content view along with the content and the content view's
        // id.
        bindAdLabel(
            scanContent,
            R.drawable.icon_copy_result,
            iconView,
            contentView,
            tvUrl?.getTextContentViewId()
        )
        // Tapping the URL row copies the current content, tagged with the source, type and format,
        // and gives haptic feedback.
        tvUrl?.mClickListener = {
            ShareUtils.copyText(
                this,
                this.scanContent,
                source,
                qrCodeType?.name,
                scanFormat
            )

            tvUrl?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
        clSave.clickWithTrigger {
            // Does nothing until showQRCode has supplied a bitmap.
            qrBitmap?.let { it1 ->
                saveImage(
                    this,
                    it1,
                    this.scanContent,
                    qrCodeType?.name,
                    scanFormat
                )
            }
        }
        clShare.clickWithTrigger { qrBitmap?.let { it1 -> shareBitmap(it1) } }
        // Built once here, after the title was set above, so it reads as the title, a dash, then
        // the content; later changes to scanContent do not update it.
        var shareContent: String? = String.format("%s - %s", tvUrl.getTitleText(), scanContent)
        // From the myCodes source no handler is bound to ivMore in this call.
        if (source != "myCodes") {
            ivMore?.clickWithTrigger {
                // The three lambdas are, in order, copy, share and show-code actions, all using
                // the shareContent built above except the last, which reopens the raw content.
                DialogUtils.showScanResultMoreDialog(this,
                    shareContent ?: "", {
                        ShareUtils.copyText(
                            this,
                            shareContent,
                            source,
                            qrCodeType?.name, scanFormat
                        )
                    },
                    {
                        ShareUtils.shareText(
                            this,
                            getString(R.string.share),
                            shareContent ?: "",
                            source,
                            qrCodeType?.name,
                            scanFormat
                        )
                    }, {
                        AShowCodeActivity.start(
                            this,
                            this.scanContent,
                            scanFormat,
                            source,
                            qrCodeType?.name,
                            true
                        )
                    }
                )
            }
        }
        // The preview card and the send button both open the link the same way.
        clUrlPreview.clickWithTrigger { openUrlInBrowser() }

        tvSend.clickWithTrigger { openUrlInBrowser() }


        // The QR block is shown only for created codes; for scans it keeps its layout visibility.
        if (isCreate == true) {
            clQRCode.visibility = View.VISIBLE
        }
    }

    /**
     * Facebook links go through createOpenUrlIntent; others use a plain VIEW intent on the raw
     * content.
     */
    fun openUrlInBrowser() {
        try {
            val scanContent = scanContent
            if (scanContent != null && scanContent.contains("facebook")) {
                val intent = createOpenUrlIntent(this, scanContent)
                startActivity(intent)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this.scanContent))
                startActivity(intent)
            }
        } catch (exception: Exception) {
            WebViewActivity.start(this, tvUrl.getContentString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before initView so setup is done before any view is bound.
        Bootstrap.init(this)
        initView(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the crawl so contentCallback does not touch views after destruction.
        presenter?.cancel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-runs the whole setup; the handlers are set again and a new preview fetch starts when
        // isCreate is false.
        initView(intent)
    }

    companion object
}
