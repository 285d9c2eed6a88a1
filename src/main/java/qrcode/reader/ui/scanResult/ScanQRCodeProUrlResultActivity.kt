/*
 * Shows a URL taken from a scanned or created QR code and decides what the user can do with it.
 * initView sorts the content by plain substring tests into a social or generic URL type and builds
 * the matching action buttons. It also marks the URL text as clickable and, outside create mode,
 * asks the TextCrawler for a link preview. ResultListener receives that preview, fills the card
 * and loads the icon and cover through Glide. initView runs from onCreate and again from
 * onNewIntent, so it resets shared state before rebuilding. The companion start method picks this
 * screen or the A variant from LocalConfig.
 */
package qrcode.reader.ui.scanResult

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import app.qrcode.scanresult.UrlClickableSpan
import app.util2.DisplayUtils
import app.text.span.PaddedImageSpan

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import com.google.zxing.Result
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import app.typeutil.clickWithTrigger

import kotlinx.android.synthetic.main.activity_qrcode_pro_url_result.*

import lib.ui.setup.Bootstrap
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.ButtonModel.ButtonType
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.ui.scanResultA.AScanQRCodeProUrlResultActivity
import qrcode.reader.ui.webview.WebViewActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

class ScanQRCodeProUrlResultActivity : BaseScanResultActivity() {

    /**
     * Holds the code image handed over by showQRCode. Save and share read it, so both do nothing
     * until a non-null bitmap has arrived.
     */
    private var qrCodeBitmap: Bitmap? = null

    /**
     * Set on each initView run, before any button can be clicked. Its name is passed to the copy,
     * share, save and show-code helpers.
     */
    var resultType: QRCodeType? = null

    /**
     * Taken from the intent extra on each initView run. False means scan mode, which requests a
     * preview. True means create mode, which shows the code block and hides the buttons.
     */
    private var isCreate: Boolean? = false
    /**
     * A single listener instance is reused for every makePreview call, including the calls
     * repeated by onNewIntent.
     */
    private val resultListener = ResultListener()
    /**
     * Passed to presenter.makePreview in initView. onPos fills the preview card, and when isExpired
     * is true it only hides the card.
     */
    inner class ResultListener : LinkPreviewCallback {
        // The crawler calls this before it starts. Nothing needs to change until onPos delivers
        // results.
        override fun onPre() {}
        @SuppressLint("SetTextI18n")
        override fun onPos(sourceContent: SourceContent, isExpired: Boolean) {
            sourceContent.let { content ->
                if (!isExpired) {
                    // The cover image falls back to the first entry of content.images when
                    // content.image is null or empty. An empty images list leaves it unchanged.
                    var mainImage = content.image
                    if (mainImage.isNullOrEmpty() && content.images.isNotEmpty()) {
                        mainImage = content.images[0]
                    }
                    // The card is hidden only when title, description, icon and the cover image are
                    // all empty. It is forced visible only when both title and description are
                    // present. Any other mix keeps its current visibility until an image load
                    // fails.
                    if ((content.title.isNullOrEmpty() && content.description.isNullOrEmpty() && content.icon.isNullOrEmpty()) && mainImage.isNullOrEmpty()) {
                        clUrlPreview.visibility = View.GONE
                    }
                    if (!content.title.isNullOrEmpty() && !content.description.isNullOrEmpty()) {
                        clUrlPreview.visibility = View.VISIBLE
                    }
                    if (!content.title.isNullOrEmpty()) {
                        tvPreviewTitle.visibility = View.VISIBLE
                        tvPreviewTitle.text = content.title
                    }
                    if (!content.url.isNullOrEmpty()) {
                        tvPreviewUrl.visibility = View.VISIBLE
                        // The shown text comes from presenter.displayUrl over the trimmed tvUrl
                        // content, not from url. url only decides whether the row appears.
                        tvPreviewUrl.text = presenter?.displayUrl(tvUrl?.getContentString()?.trim())
                    }
                    if (!content.description.isNullOrEmpty()) {
                        tvPreviewDec.visibility = View.VISIBLE
                        tvPreviewDec.text = content.description
                    }
                    if (!content.icon.isNullOrEmpty()) {
                        ivIcon.visibility = View.VISIBLE
                        // The icon is requested at 20dp square, converted to pixels for the
                        // current display.
                        val options = RequestOptions().override(
                            DisplayUtils.dp2px(20).toInt(),
                            DisplayUtils.dp2px(20).toInt()
                        )
                        // submit() loads into no view, so the listener below is the only thing
                        // that shows the icon or changes the card when a load fails.
                        Glide.with(this@ScanQRCodeProUrlResultActivity)
                            .load(content.icon)
                            .apply(options)
                            .addListener(object : RequestListener<Drawable> {
                                // If the icon fails, the card stays only when title is present and
                                // either description or the cover image is. A title with nothing
                                // else collapses the card. Returning true marks the failure as
                                // handled by this listener.
                                override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    // View changes are posted with runOnUiThread, so they happen
                                    // on the main thread whichever thread the callback arrives on.
                                    runOnUiThread {
                                        clUrlPreview.visibility = if (!content.title.isNullOrEmpty() && (!content.description.isNullOrEmpty() || !mainImage.isNullOrEmpty())) View.VISIBLE else View.GONE
                                    }
                                    return true
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // The icon is skipped once the activity is finishing or
                                    // destroyed, because it would go into a screen that is
                                    // closing.
                                    if (!this@ScanQRCodeProUrlResultActivity.isFinishing && !this@ScanQRCodeProUrlResultActivity.isDestroyed) {
                                        runOnUiThread { ivIcon.setImageDrawable(resource) }
                                    }
                                    return true
                                }
                            })
                            .submit()
                    }
                    // The icon-and-URL row is hidden only when both icon and title are empty.
                    llIconAndUrl.visibility = if (content.icon.isNullOrEmpty() && content.title.isNullOrEmpty()) View.GONE else View.VISIBLE
                    if (!mainImage.isNullOrEmpty()) {
                        // The cover is requested at 340x170dp. Its top corners are rounded with a
                        // 12dp radius and no margin by the transform added after the listener.
                        val requestOptions = RequestOptions().override(
                            DisplayUtils.dp2px(340).toInt(),
                            DisplayUtils.dp2px(170).toInt()
                        )
                        // A cover load runs on its own, apart from the icon load. Either failure
                        // listener can set the card visibility last, depending on which load
                        // finishes later.
                        Glide.with(this@ScanQRCodeProUrlResultActivity)
                            .load(mainImage)
                            .apply(requestOptions)
                            .addListener(object : RequestListener<Drawable> {
                                // This mirrors the icon rule. After a cover failure the card stays
                                // only when title is present and either description or icon is.
                                override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                    runOnUiThread { clUrlPreview.visibility = if (!content.title.isNullOrEmpty() && (!content.description.isNullOrEmpty() || !content.icon.isNullOrEmpty())) View.VISIBLE else View.GONE }
                                    return true
                                }

                                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    // As with the icon, a cover that arrives after the activity is
                                    // finishing or destroyed is dropped.
                                    if (!this@ScanQRCodeProUrlResultActivity.isFinishing && !this@ScanQRCodeProUrlResultActivity.isDestroyed) {
                                        runOnUiThread {
                                            ivCover.setImageDrawable(resource)
                                        }
                                    }
                                    return true
                                }
                            })
                            .transform(RoundedCornersTransformation(DisplayUtils.dp2px(12), 0, RoundedCornersTransformation.CornerType.TOP))
                            .submit()
                    }
                } else {
                    // The crawler reports the preview as expired, so none of its content is shown.
                    clUrlPreview.visibility = View.GONE
                }
            }
        }

    }
    /**
     * Stores the bitmap for save and share, and displays it at once.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrCodeBitmap = bitmap
        ivQrCode.setImageBitmap(qrCodeBitmap)
    }

    /**
     * Created with the activity, so it exists before initView calls makePreview and displayUrl.
     */
    var presenter: TextCrawler? = TextCrawler()

    /**
     * 若已安装并启用Facebook应用, 则通过Facebook打开链接
     * */
    fun createOpenUrlIntent(context: Context, url: String): Intent {
        // Starts from the raw URL. It is replaced only when the package com.facebook.katana is
        // installed and enabled.
        val pm = context.packageManager
        var uri = Uri.parse(url)
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent. The
            // empty catch then leaves uri as the plain parsed URL.
            val pm_kt = pm.getApplicationInfo("com.facebook.katana", 0)
            if (pm_kt.enabled) {
                // The original URL is inserted unencoded after href=.
                uri = Uri.parse("fb://facewebmodal/f?href=$url")
            }
        } catch (e: PackageManager.NameNotFoundException) {}
        return Intent(Intent.ACTION_VIEW, uri)
    }
    fun initView(intent: Intent?) {
        // A null intent makes isCreate null. Null matches neither the isCreate == false check nor
        // the isCreate == true check, so neither block runs.
        isCreate = intent?.getBooleanExtra("isCreate", false)
        // Non-VIP users are sent to PROActivity with the tag myCodesCus. VIP users open
        // CustomQrcodeActivity, and only when scanContent is non-null.
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let { content ->
                    CustomQrcodeActivity.start(this, content, createEntity = createEntity, insertId = insertId)
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }
        ivBack.clickWithTrigger {
            finish()
        }
        //设置文字信息
        tvUrl.updateContent(scanContent)
        // initView can run again through onNewIntent. Clearing here keeps buttons from the
        // previous run from piling up.
        buttonModels.clear()
        try {
            // The tests run in the order shown and the first match wins. They are case-sensitive
            // substring tests, so content holding both facebook and youtu.be becomes FACEBOOK.
            if (scanContent?.contains("facebook") == true) {
                resultType = QRCodeType.FACEBOOK
                tvTopTitle.text = getString(R.string.facebook)
                buttonModels.add(ButtonModel(
                    ButtonType.OPEN_FACEBOOK,
                    R.drawable.icon_result_open_facebook,
                    R.string.open_in_facebook
                ))
            } else if (scanContent?.contains("youtu.be") == true) {
                resultType = QRCodeType.YOUTUBE
                tvTopTitle.text = getString(R.string.youtube)
                buttonModels.add(ButtonModel(
                    ButtonType.OPEN_YOUTUBE,
                    R.drawable.icon_result_open_youtube,
                    R.string.open_in_youtube
                ))
            } else if (scanContent?.contains("twitter.com") == true) {
                resultType = QRCodeType.TWITTER
                tvTopTitle.text = getString(R.string.twitter)
                buttonModels.add(ButtonModel(
                    ButtonType.OPEN_TWITTER,
                    R.drawable.icon_result_open_twitter,
                    R.string.open_in_twitter
                ))
            } else if (scanContent?.contains("instagram.com") == true) {
                resultType = QRCodeType.INSTAGRAM
                tvTopTitle.text = getString(R.string.instagram)
                buttonModels.add(ButtonModel(
                    ButtonType.OPEN_INSTAGRAM,
                    R.drawable.icon_result_open_instagram,
                    R.string.open_in_instagram
                ))
            } else {
                resultType = QRCodeType.URL
                tvTopTitle.text = getString(R.string.url)
                buttonModels.add(ButtonModel(
                    ButtonType.OPEN_IN_BROWSER,
                    R.drawable.icon_result_open_in_browser,
                    R.string.open_browser
                ))
            }
        } catch (e: Exception) {
            // If anything in the classification throws, the screen falls back to the generic URL
            // title and a browser button.
            resultType = QRCodeType.URL
            tvTopTitle.text = getString(R.string.url)
            buttonModels.add(ButtonModel(
                ButtonType.OPEN_IN_BROWSER,
                R.drawable.icon_result_open_in_browser,
                R.string.open_browser
            ))
        }

        //设置文字格式
        val textView = tvUrl.getTextContentView()
        // The text view must exist here, because the !! throws otherwise. The span is built from
        // the text tvUrl now shows, not from scanContent directly.
        var text: CharSequence = textView!!.text
        var ss = SpannableString(text)
        // The safe-url icon appears only when scanContent starts with lowercase https.
        if (scanContent?.startsWith("https") == true) {
            val mutedDrawable = resources.getDrawable(R.drawable.icon_safe_url)
            mutedDrawable.setBounds(0, 0, DisplayUtils.dp2px(16), DisplayUtils.dp2px(16))
            val mutedImg = PaddedImageSpan(mutedDrawable, 0, 0)
            // A leading space gives the icon span its own character. For example, an 11-character
            // URL becomes 12 characters, with the icon covering index 0 to 1.
            text = " $text"
            ss = SpannableString(text)
            ss.setSpan(mutedImg, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The clickable span covers the whole text, including the icon character. Its end is
        // inclusive, so text typed at the end is also covered.
        ss.setSpan(UrlClickableSpan(this), 0, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textView.text = ss
        // Without LinkMovementMethod the TextView would not send touches to UrlClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()



        // Only scan mode asks for a preview, because a null isCreate is not equal to false. The
        // request uses the shown content string rather than scanContent.
        if (isCreate == false) {
            var urlDetailStr = tvUrl?.getContentString()
            if (urlDetailStr?.startsWith("www.") == true)
                urlDetailStr = "http://$urlDetailStr"
            presenter?.makePreview(resultListener, urlDetailStr)
        }
        // Copy and show-code are always added after the type-specific open button. That gives the
        // usual order: open, copy, show code.
        buttonModels.add(
            ButtonModel(
                ButtonType.COPY,
                R.drawable.icon_result_copy,
                R.string.copy_link
            )
        )
        buttonModels.add(
            ButtonModel(
                ButtonType.SHOWCODE,
                R.drawable.icon_result_show_code,
                R.string.show_code
            )
        )
        // The adapter gets the same list object that later runs clear and refill.
        buttonAdapter.setNewInstance(buttonModels)
        recyclerViewButton?.adapter = buttonAdapter

        // The decoration is added only on the first run. Later initView calls would otherwise
        // stack offsets on top of each other.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                outRect.left = DisplayUtils.dp2px(8)
                outRect.right = DisplayUtils.dp2px(8)
                // Each item gets 8dp on each side. Every item except the last gets 20dp below it,
                // and the last gets 12dp. With three buttons, positions 0 and 1 get 20dp and
                // position 2 gets 12dp.
                if (position != buttonAdapter.data.size - 1)
                    outRect.bottom = DisplayUtils.dp2px(20)
                else
                    outRect.bottom = DisplayUtils.dp2px(12)
            }
        })
        // The action is chosen by the ButtonType stored in the clicked model's name. All five open
        // types go to openUrl.
        buttonAdapter.setOnItemClickListener { adapter, view, position ->
            when (buttonAdapter.data[position]?.name) {
                ButtonType.OPEN_FACEBOOK,
                ButtonType.OPEN_YOUTUBE,
                ButtonType.OPEN_TWITTER,
                ButtonType.OPEN_INSTAGRAM,
                ButtonType.OPEN_IN_BROWSER -> openUrl()
                ButtonType.COPY -> {
                    ShareUtils.copyText(
                        this,
                        scanContent,
                        source,
                        resultType?.name,
                        scanFormat
                    )
                    // Haptic feedback confirms the copy. It is fired on tvUrl, since the clicked
                    // item view is not used.
                    tvUrl?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }
                ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(
                        this,
                        scanContent,
                        scanFormat,
                        source,
                        resultType?.name,
                        true
                    )
                }
                else -> {}
            }
        }

        // Save uses the bitmap from showQRCode. Before one arrives, or if it is null, the click
        // does nothing.
        clSave?.mClickListener = {
            qrCodeBitmap?.let {
                saveImage(this, it, scanContent, resultType?.name, scanFormat)
            }
        }
        // Like save, share does nothing until showQRCode has stored a non-null bitmap.
        clShare?.mClickListener = {
            qrCodeBitmap?.let {
                shareBitmap(it)
            }

        }


        // Built once per initView run as title, space, dash, space, content. For example, title T
        // and content abc give "T - abc". The copy and share actions in the more dialog use this
        // string.
        val shareContent = String.format("%s - %s", tvUrl.getTitleText(), scanContent)
        // The more button is wired for every source except myCodes, including a null source.
        if (source != "myCodes") {
            ivMore?.clickWithTrigger {
                DialogUtils.showScanResultMoreDialog(
                    this@ScanQRCodeProUrlResultActivity,
                    shareContent,
                    {
                        ShareUtils.copyText(
                            this@ScanQRCodeProUrlResultActivity,
                            shareContent,
                            source,
                            resultType?.name,
                            scanFormat
                        )
                    },
                    {
                        ShareUtils.shareText(
                            this@ScanQRCodeProUrlResultActivity,
                            getString(R.string.share),
                            shareContent,
                            source,
                            resultType?.name,
                            scanFormat
                        )
                    },
                    {
                        ShowCodeActivity.start(
                            this@ScanQRCodeProUrlResultActivity,
                            scanContent,
                            scanFormat,
                            source,
                            resultType?.name,
                            true
                        )
                    }
                )
            }
        }


        // Tapping the preview card behaves the same as the open buttons.
        clUrlPreview.clickWithTrigger {
            openUrl()
        }

        // Create mode shows the code block and hides the divider and the action buttons. This runs
        // after the buttons were built, so they exist but cannot be seen.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            line?.isVisible = false
            recyclerViewButton?.isVisible = false
        }
    }

    /**
     * Any content containing facebook goes through createOpenUrlIntent. Other content is opened
     * with a plain ACTION_VIEW on the parsed scanContent.
     */
    fun openUrl() {
        // 实例化Intent
        try {
            if (scanContent?.contains("facebook") == true) {
                startActivity(createOpenUrlIntent(this, scanContent!!))
            } else {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(scanContent)
                )
                startActivity(intent)
            }
        } catch (e: Exception) {
            // Any exception falls back to the in-app WebViewActivity with the displayed content
            // string. This includes having no activity that can handle the intent.
            WebViewActivity.start(
                this,
                tvUrl.getContentString()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bootstrap.init runs before initView, so the screen is set up only after it.
        Bootstrap.init(this)
        initView(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the crawler, which is the work that would otherwise call back into
        // ResultListener after the activity is gone.
        presenter?.cancel()
    }

    /**
     * Rebuilds the screen for the new intent. initView reads only isCreate from it, and
     * scanContent and the other inherited values are used as they currently stand.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_pro_url_result
    }


    /**
     * Filled by initView and shared with buttonAdapter through setNewInstance. Click handling
     * reads the adapter's data, not this list.
     */
    private val buttonModels = mutableListOf<ButtonModel>()
    /**
     * One adapter lives for the whole activity. initView sets it on recyclerViewButton each time
     * it runs.
     */
    private val buttonAdapter: ResultButtonAdapter = ResultButtonAdapter()
    companion object {
        fun start(
            context: Context,
            result: Result?,
            entity: CreateEntity? = null,
            insert_id: Long? = null,
            isCreate: Boolean? = false,
            source: String? = null,
            isCreateSuccess: Boolean? = false
        ) {
            // The B style, matched without regard to case, opens this activity. Any other value
            // opens AScanQRCodeProUrlResultActivity with the same extras.
            val intent: Intent = if (LocalConfig.resultViewStyle.equals("B", true)) {
                Intent(context, ScanQRCodeProUrlResultActivity::class.java)
            } else {
                Intent(context, AScanQRCodeProUrlResultActivity::class.java)
            }
            // A null result puts null content and format extras into the intent. The key names
            // must match the ones the receiving screen reads, such as isCreate in initView.
            intent.putExtra("scan_content", result?.text)
            intent.putExtra("barcodeFormat", result?.barcodeFormat)
            intent.putExtra("createEntity", entity)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("source", source)
            intent.putExtra("insert_id", insert_id)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }


}
