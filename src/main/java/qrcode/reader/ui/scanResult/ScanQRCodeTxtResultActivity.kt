/*
 * Shows a decoded or created code whose content is plain text, a web URL, a bitcoin address, a
 * TOTP otpauth link or a phone number, and builds the matching action buttons. initView reads the
 * intent extras and picks a branch by the clipboard entity or the ParsedResultType. Each branch
 * fills the header, the content view and the shared `buttons` list, and then that list is bound to
 * a grid adapter whose click handler dispatches by button type. Plain scanned text also loads a
 * search page into the embedded WebView, and scanned web URLs start a link preview that reports to
 * contentCallback. For TOTP links the OTP provider computes a code that a TotpCountdownTask
 * refreshes; onStart restarts the task and onStop stops it.
 */
package qrcode.reader.ui.scanResult

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.util.Linkify
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.analytics.EventTracker
import app.result.actions.BaseResultHandler
import app.qrcode.scanresult.TxtImageRunnable
import app.qrcode.scanresult.TxtPreviewRunnable
import app.scan.util.BarcodeHelper
import app.scan.util.TextFormatUtils
import app.util2.DisplayUtils
import app.text.span.PaddedImageSpan

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.zxing.client.result.ParsedResultType

import com.google.zxing.Result
import lib.ui.setup.Bootstrap
import com.leocardz.link.preview.library.LinkPreviewCallback
import com.leocardz.link.preview.library.SourceContent
import com.leocardz.link.preview.library.TextCrawler
import kotlin.jvm.internal.Ref
import app.typeutil.clickWithTrigger

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_qrcode_txt_result.*

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.otp.DaggerInjector
import qrcode.reader.otp.OtpProvider
import qrcode.reader.otp.OtpSource
import qrcode.reader.otp.TotpClock
import qrcode.reader.otp.TotpCountdownTask
import qrcode.reader.otp.TotpCounter
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.repository.model.ButtonModel
import qrcode.reader.repository.model.QRCodeType
import qrcode.reader.ui.main.CustomQrcodeActivity
import qrcode.reader.ui.main.PROActivity
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils
import qrcode.reader.views.create.CustomLeftTitleTextView
import qrcode.reader.views.gradient.GradientConstraintLayout

import timber.log.Timber

import java.util.Locale
import java.util.regex.Pattern

/**
 * Every field below is written by initView and read later by click handlers and lifecycle
 * callbacks, so a second initView call from onNewIntent overwrites them.
 */
class ScanQRCodeTxtResultActivity : BaseScanResultActivity() {

    /**
     * The save and share handlers do nothing while this is null, that is, until showQRCode has
     * delivered a bitmap.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Holds a QRCodeType name or the literal "bitcoin", chosen in initView; it is passed to
     * copying, saving, the show-code screen and every logged event.
     */
    var typeName: String? = null
    /**
     * Set only for TEL content that starts with "tel:" or "TEL:", to the piece between the first
     * and second colon.
     */
    private var phoneNumber: String? = null

    /**
     * Injection runs in the instance initializer, so otpProvider is already assigned when onCreate
     * calls initView.
     */
    init {
        DaggerInjector.inject(this)
    }

    @Inject
    lateinit var otpProvider: OtpSource
    /**
     * Copied from otpProvider just before the first code is computed; startCountdown dereferences
     * totpCounter with !!, so it must be set before the countdown starts.
     */
    private var totpCounter: TotpCounter? = null
    private var totpClock: TotpClock? = null
    private var countdownTask: TotpCountdownTask? = null
    /**
     * The first formatted code; onStart restarts the countdown only when this is non-empty.
     */
    private var otpCode: String? = null

    /**
     * Keeps the bitmap for the save and share handlers as well as showing it.
     */
    override fun showQRCode(bitmap: Bitmap?) {
        qrBitmap = bitmap
        ivQrCode.setImageBitmap(bitmap)
    }

    /**
     * Read from the "qrcode_type" extra; when it is null, initView falls through to the plain-text
     * layout.
     */
    private var resultType: ParsedResultType? = null
    /**
     * True for a code the user created. It suppresses the web search and the link preview, and it
     * swaps the action buttons for the code image.
     */
    private var isCreate: Boolean? = false
    /**
     * Fetches the link preview whose result arrives in contentCallback; it is cancelled in
     * onDestroy.
     */
    private var resultPresenter: TextCrawler? = TextCrawler()

    /**
     * Each branch of initView clears this list before adding, so repeated initView calls do not
     * pile up entries.
     */
    private val buttons: MutableList<ButtonModel> = ArrayList()
    private val buttonAdapter = ResultButtonAdapter()

    /**
     * Copy, search and show-code buttons, sized for the three-column grid that initView starts
     * with.
     */
    private fun addDefaultButtons() {
        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_content))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SEARCH_IN_BROWSER, R.drawable.icon_result_search, R.string.search_browser))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
    }

    /**
     * For URI results, leading and trailing whitespace is trimmed before copying; every other kind
     * is copied exactly as given.
     */
    private fun shareContent(content: String?) {
        val text = if (resultType == ParsedResultType.URI) content?.trim()?.toString() else content
        ShareUtils.copyText(this, text, source, typeName, scanFormat)
        tvScanContent.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Parse the number of digits from an otpauth: URI.
     * Returns 0 if not specified or not parsable.
     */
    private fun parseOtpDigits(uri: String?): Int {
        if (uri != null && uri.startsWith("otpauth:")) {
            try {
                val u = uri.toUri()
                if (u.authority != null && "totp" == u.authority) {
                    val digitsStr = u.getQueryParameter("digits")
                    if (digitsStr != null) {
                        return digitsStr.toInt()
                    }
                }
            } catch (ignore: Exception) {
                // Malformed URI or digits, return 0
            }
        }
        return 0
    }

    /**
     * Touches the synthetic views directly, so it must run after the content view is set; it is
     * called from onCreate and again from onNewIntent with the new intent.
     */
    fun initView(intent: Intent?) {

        // A missing extra gives null here. Note that isCreate becomes null rather than false when
        // the intent itself is null.
        resultType = intent?.getSerializableExtra("qrcode_type") as ParsedResultType?
        isCreate = intent?.getBooleanExtra("isCreate", false)
        // Null or empty content closes the screen before any view is filled.
        if (scanContent.isNullOrEmpty()) {
            finish()
            return
        }
        // VIP users open the custom-style editor with the content, insertId and createEntity;
        // everyone else is sent to the PRO screen with source tag "myCodesCus".
        clCustomQrcode.clickWithTrigger {
            if (LocalConfig.isVip) {
                scanContent?.let {
                    CustomQrcodeActivity.start(this, it, insertId = insertId, createEntity = createEntity)
                }
            } else {
                PROActivity.start(this, "myCodesCus")
            }
        }

        // COVID health certificate codes
        val pattern = Pattern.compile("^HC[0-9]:.{76,}$")

        // Both patterns need at least 76 characters after the prefix: "HC1:" followed by 76
        // characters matches, but with 75 it does not. The dot does not match line breaks, so
        // content spread over several lines fails.
        val pattern2 = Pattern.compile("^shc:.{76,}$")

        // The matchers are kept because the link click handler below calls matches() on them
        // again.
        val match = pattern.matcher(scanContent)
        val match2 = pattern2.matcher(scanContent)

        // The leading space in the hint text is covered by the lamp image span, with bounds of 19
        // by 17 dp.
        if (match.matches() || match2.matches()) {
            val imageSpan = PaddedImageSpan(resources.getDrawable(R.drawable.icon_tips_lamp).apply {
                setBounds(0, 0, DisplayUtils.dp2px(19), DisplayUtils.dp2px(17))
            }, 0, DisplayUtils.dp2px(3))
            val ssb = SpannableString(" " + getString(R.string.covid_code_hint))
            ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            clTips.visibility = View.VISIBLE
            clTips.text = ssb
        }
        // Starts at three columns; the two-button branches lower spanCount to 2, and the item
        // decoration reads it to choose margins.
        val gridLayoutManager = GridLayoutManager(this, 3)
        // The clipboard entity is checked before resultType and takes precedence. This branch adds
        // no buttons, so the list is left as it stands.
        if (createEntity != null && createEntity?.type == QRCodeType.CLIPBOARD) {
            typeName = QRCodeType.CLIPBOARD.name
            tvTopTitle.text = getString(R.string.clipboard)
            tvScanContent.setTitleText(getString(R.string.clipboard))
            tvScanContent.updateContent(scanContent)
        } else if (resultType != null) {
            when (resultType) {
                ParsedResultType.TEXT -> {
                    typeName = QRCodeType.TEXT.name
                    tvTopTitle.text = getString(R.string.text)
                    addDefaultButtons()
                    tvScanContent?.updateContent(scanContent)
                    // Makes web addresses and email addresses inside the shown text clickable.
                    Linkify.addLinks(tvScanContent.getTextContentView(), Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
                    // Only scanned text gets the search page: a null isCreate also skips it,
                    // because null is not equal to false.
                    if (isCreate == false) {
                        shareLinkSearch()
                    }
                }

                // Splits by prefix into bitcoin, otpauth, and everything else, which is treated as
                // a web URL.
                ParsedResultType.URI -> {
                    typeName = QRCodeType.URL.name
                    if (scanContent?.startsWith("bitcoin:") == true) {
                        typeName = "bitcoin"
                        tvTopTitle.text = getString(R.string.bitcoin)
                        tvScanContent?.setTitleText(getString(R.string.address))

                        buttons.clear()
                        buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_address))
                        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
                        gridLayoutManager.spanCount = 2

                        try {
                            val uri = StringBuilder(scanContent!!).apply {
                                val firstColonPosition = scanContent.orEmpty().indexOf(":")
                                insert(firstColonPosition + 1, "//")
                            }.toString().toUri()
                            tvScanContent?.updateContent(uri.host, true)
                            val amount = uri.getQueryParameter("amount")
                            val message = uri.getQueryParameter("message")
                            if (!amount.isNullOrEmpty()) {
                                tvAmount.visibility = View.VISIBLE
                                tvAmount.updateContent(amount)
                            }
                            if (!message.isNullOrEmpty()) {
                                tvMessage.visibility = View.VISIBLE
                                tvMessage.updateContent(message)
                            }
                        } catch (ignore: Exception) {
                        }

                    } else if (scanContent?.startsWith("otpauth:") == true) {
                        try {
                            val uri = scanContent?.toUri()!!
                            // Only the totp authority shows the password panel; any other otpauth
                            // authority is shown with the URL buttons.
                            if (uri.authority != null && "totp" == uri.authority) {
                                clPassWord.visibility = View.VISIBLE

                                val path = extractTrimmedPath(uri.path)
                                val period = uri.getQueryParameter("period")
                                var username: String? = null
                                val secret: String?
                                // Label may be "issuer:account"
                                if (path != null && path.contains(":")) {
                                    // The label is split at the first colon only: for
                                    // "Issuer:alice:x", username becomes "Issuer" and secret
                                    // becomes "alice:x".
                                    username = path.substring(0, path.indexOf(":"))
                                    secret = path.substring(path.indexOf(":") + 1)
                                } else {
                                    secret = path
                                }
                                tvScanContent?.setTitleText(getString(R.string.account))
                                tvScanContent?.updateContent(secret)

                                val labelTextView: TextView? = findViewById(R.id.tvPassWordTitle)
                                labelTextView?.text = "${getString(R.string.password)}:"

                                buttons.clear()
                                buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_password))
                                buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
                                gridLayoutManager.spanCount = 2

                                // A non-numeric period makes toInt throw, and the outer catch then
                                // hides the password panel and falls back to the URL layout.
                                if (!period.isNullOrEmpty()) {
                                    otpProvider = OtpProvider(period.toInt(), TotpClock(this))
                                }

                                // The header title uses the first one available: the issuer
                                // parameter, then the label part before the colon, then a generic
                                // authenticator title.
                                val issuer = uri.getQueryParameter("issuer")
                                if (!issuer.isNullOrEmpty()) {
                                    tvTopTitle.text = issuer
                                } else if (!username.isNullOrEmpty()) {
                                    tvTopTitle.text = username
                                } else {
                                    tvTopTitle.text = getString(R.string.authenticator)
                                }
                                // Taken after any period replacement, so the countdown uses the
                                // same time step as the code it refreshes.
                                totpCounter = otpProvider.totpCounter
                                totpClock = otpProvider.totpClock
                                // The code is derived from the full URI string plus the digit
                                // count that parseOtpDigits returns.
                                val otp = otpProvider.respondToChallenge(scanContent, parseOtpDigits(scanContent), null)

                                otpCode = TextFormatUtils.splitIntoHalves(otp)
                                // A null or empty formatted code counts as failure and switches
                                // the panel to its error state.
                                if (!otpCode.isNullOrEmpty()) {
                                    startCountdown()
                                } else {
                                    // In the error state the countdown stops, the divider, buttons
                                    // and countdown icon are hidden, and the password slot shows a
                                    // styled error label.
                                    DialogUtils.showHintDialog(this, getString(R.string.otpauth_error_hint))
                                    stopCountdown()
                                    findViewById<View>(R.id.line).visibility = View.GONE
                                    recyclerViewButton.visibility = View.GONE
                                    countdownIcon.visibility = View.GONE
                                    tvPassWord.text = getString(R.string.error)
                                    tvPassWord.setTextColor(resources.getColor(R.color.color_ff1d1f38))
                                    tvPassWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                                    tvPassWord.typeface = ResourcesCompat.getFont(this, R.font.sf_pro_text_medium)
                                }
                            } else {
                                // Any otpauth authority other than totp is shown as a link.
                                showUrlButtons()
                            }
                        } catch (ignore: Exception) {
                            // Any exception while handling the otpauth URI hides the password
                            // panel and shows the content as a URL.
                            clPassWord.visibility = View.GONE
                            showUrlButtons()
                        }
                    } else {
                        showUrlButtons()
                    }
                    // OPEN_IN_BROWSER is added only by showUrlButtons, so the preview runs for
                    // scanned web URLs and for otpauth fallbacks, never for bitcoin or a working
                    // TOTP.
                    if (isCreate == false && buttons.any { it.name == ButtonModel.ButtonType.OPEN_IN_BROWSER }) {
                        val content = tvScanContent?.getContentString()?.trim()?.toString()
                        var title = content
                        var uri = Uri.parse(content)

                        if (content != null) {
                            if (content.startsWith("URL:", true)) {
                                val index = content.indexOf(":")
                                title = content.substring(index + 1)
                                uri = Uri.parse(title)
                            }
                        }
                        if (uri?.scheme.isNullOrEmpty()) {
                            title = "http://$title"
                        }
                        // The preview result is delivered to contentCallback.onPos.
                        resultPresenter?.makePreview(contentCallback, title)
                    }
                }

                ParsedResultType.TEL -> {
                    typeName = QRCodeType.PHONE.name
                    tvTopTitle.text = getString(R.string.phone)
                    tvScanContent?.setTitleText(getString(R.string.phone))

                    buttons.clear()
                    buttons.add(ButtonModel(ButtonModel.ButtonType.CALL, R.drawable.icon_result_call, R.string.call))
                    buttons.add(ButtonModel(ButtonModel.ButtonType.ADDCONTATS, R.drawable.icon_result_add_contacts, R.string.add_to_contacts))
                    buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_content))
                    buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))

                    // The prefix check is case-sensitive for exactly these two forms. "tel:+123"
                    // shows "+123", whereas "Tel:+123" falls to the else branch and shows the raw
                    // text.
                    if (scanContent?.startsWith("tel:") == true || scanContent?.startsWith("TEL:") == true) {
                        // The split is on every colon and keeps the second piece, so "tel:123:456"
                        // gives "123".
                        val resultArray = scanContent?.split(":")
                        if (resultArray != null && resultArray.size > 1) {
                            phoneNumber = resultArray[1]
                        }
                        tvScanContent?.updateContent(phoneNumber)
                    } else {
                        tvScanContent?.updateContent(scanContent)
                    }
                }

                else -> {
                    // Every other parsed type is shown as text with the default buttons but,
                    // unlike TEXT, with no search page or linkify.
                    typeName = QRCodeType.TEXT.name
                    tvTopTitle.text = getString(R.string.text)
                    tvScanContent?.updateContent(scanContent)

                    addDefaultButtons()
                }
            }
        } else {
            // With no clipboard entity and no type, the content is shown as text.
            typeName = QRCodeType.TEXT.name
            tvTopTitle.text = getString(R.string.text)
            tvScanContent?.updateContent(scanContent)

            addDefaultButtons()
        }

        // Binds the list only after every branch has filled it.
        buttonAdapter.setNewInstance(buttons)
        recyclerViewButton?.layoutManager = gridLayoutManager
        recyclerViewButton?.adapter = buttonAdapter
        // The decoration is added only when none exists, so rerunning initView does not stack
        // extra margins.
        if (recyclerViewButton?.itemDecorationCount == 0) recyclerViewButton?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)

                // Two-column rows get 12 dp side margins and three-column rows get 8 dp. Every
                // item gets 20 dp below it except the last one in the adapter data, which gets 12
                // dp.
                if (gridLayoutManager.spanCount == 2) {
                    outRect.left = DisplayUtils.dp2px(12)
                    outRect.right = DisplayUtils.dp2px(12)
                } else {
                    outRect.left = DisplayUtils.dp2px(8)
                    outRect.right = DisplayUtils.dp2px(8)
                }
                if (position != buttonAdapter.data.size - 1) {
                    outRect.bottom = DisplayUtils.dp2px(20)
                } else {
                    outRect.bottom = DisplayUtils.dp2px(12)
                }
            }
        })

        clSave?.mClickListener = {
            qrBitmap?.let {
                saveImage(this@ScanQRCodeTxtResultActivity, it, scanContent, typeName, scanFormat)
            }
        }

        clShare?.mClickListener = {
            qrBitmap?.let {
                shareBitmap(it)
            }
        }

        // A snapshot of the shown content, taken after branch processing: the bitcoin address, the
        // phone number without its prefix, or the URL. Every handler below uses this value rather
        // than the raw scanContent.
        val content = tvScanContent?.getContentString()
        val description = String.format("%s - %s", tvScanContent.getTitleText(), content)
        // The more action is not offered when the screen was opened with source "myCodes". It
        // receives a "title - content" description wrapped in a Ref.ObjectRef.
        if (source != "myCodes") {
            findViewById<ImageView?>(R.id.ivMore)?.clickWithTrigger(600, MoreButtonAction(this, Ref.ObjectRef<String?>().apply { element = description }))
        }

        // Health-certificate content shows a hint dialog instead of opening the link; anything
        // else is logged and then opened.
        tvScanContent.mSuperLinkClickListener = {
            if (match.matches() || match2.matches()) {
                DialogUtils.showHintDialog(this)
            } else {
                EventTracker.logEventWithCode("urlLink_clk",
                    source ?: "history",
                    typeName,
                    scanFormat?.name,
                    content,
                    content)

                openUrl(content, true)
            }
        }

        clUrlPreview.clickWithTrigger {
            EventTracker.logEventWithCode("urlPreview_clk",
                source ?: "history",
                typeName,
                scanFormat?.name,
                content,
                content)
            openUrl(content, true)
        }

        // Dispatches on the type of the tapped button, so the same handler serves every branch's
        // button set.
        buttonAdapter.setOnItemClickListener { _, _, position ->
            when (buttonAdapter.data[position].name) {
                ButtonModel.ButtonType.CALL -> {
                    dialNumber(content)
                }

                ButtonModel.ButtonType.COPY -> {
                    // For a working TOTP, copy takes the shown password with its spaces removed
                    // instead of the URI.
                    if (resultType == ParsedResultType.URI && scanContent?.startsWith("otpauth:") == true && tvPassWord.text.isNullOrEmpty().not()) {
                        shareContent(tvPassWord?.text?.toString()?.replace(" ", ""))
                    } else {
                        shareContent(content)
                    }
                }

                ButtonModel.ButtonType.ADDCONTATS -> {
                    if (content != null) {
                        addContact(content)
                    }
                }

                ButtonModel.ButtonType.SHOWCODE -> {
                    ShowCodeActivity.start(this, scanContent, scanFormat, source ?: "history", typeName, true)
                }

                ButtonModel.ButtonType.OPEN_IN_BROWSER -> {
                    EventTracker.logEventWithCode("urlButton_clk",
                        source ?: "history",
                        typeName,
                        scanFormat?.name,
                        content,
                        content)

                    openUrl(content, true)
                }
                ButtonModel.ButtonType.SEARCH_IN_BROWSER -> {
                    // The search address is built from the default locale's country plus an
                    // encoded query of the content snapshot.
                    val url = BarcodeHelper.getSearchUrl(Locale.getDefault()?.country, "google") + "/search?q=" + Uri.encode(content)
                    EventTracker.logResultSearchClick(source ?: "history", "text", scanFormat?.name ?: "UNKNOWN", content, url)
                    openUrl(url)
                }
                else -> {}
            }
        }

        ivBack.clickWithTrigger {
            finish()
        }

        // A created code shows its image panel and hides the divider and the action buttons.
        if (isCreate == true) {
            clQRCode?.isVisible = true
            findViewById<View?>(R.id.line)?.isVisible = false
            recyclerViewButton?.isVisible = false
        }
    }

    /**
     * Searches for the raw scanned text, not for the processed content snapshot.
     */
    private fun shareLinkSearch() {
        val url = "https://www.google.com/search?q=" + Uri.encode(scanContent)
        loadWebUrl(url)
    }

    /**
     * Configures the inline WebView, installs the chrome and view clients, and starts the load.
     * hasError and isLoading are locals captured by the client, so every call starts with fresh
     * flags.
     */
    private fun loadWebUrl(url: String?) {
        val settings = webView.settings
        settings.builtInZoomControls = false
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = false
        settings.setGeolocationEnabled(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.webChromeClient = object : WebChromeClient() {
            // The scripts run again on every progress update. Within one script, if an id is
            // missing, getElementById returns null and the script stops at that line, so the later
            // lines of that script do not run.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Hide the search page header/footer parts and restyle the result cards
                view?.loadUrl("javascript:" +
                        "var newscript = document.createElement(\"script\");" +
                        "document.getElementById('sfooter').style.display = 'none';" +
                        "document.getElementById('qslc').style.display = 'none';" +
                        "document.getElementById('navd').style.display = 'none';" +
                        "document.getElementById('sfcnt').style.display = 'none';" +
                        "document.getElementById('msc').style.display = 'none';" +
                        "document.getElementById('taw').style.display = 'none';" +
                        "document.querySelector('#gsr').style.backgroundColor = '#f5f5fA';" +
                        "document.body.appendChild(newscript);")
                // Adds a style rule that rounds and spaces every non-empty .mnr-c element.
                view?.loadUrl("javascript:" +
                        "var style = document.createElement('style'); style.innerHTML = '" +
                        ".mnr-c:not(:empty){border-radius:12px;box-shadow:0pt 0pt 0pt;margin-top:8px;margin-bottom:16px;border-style: solid;border-color:#ffffff}" +
                        "'; document.head.appendChild(style);")
                super.onProgressChanged(view, newProgress)
            }
        }
        // Page scripts see this activity as "App", and only its @JavascriptInterface methods, here
        // resize, can be called from them.
        webView?.addJavascriptInterface(this, "App")
        Timber.d("url:::$url")
        if (url != null) {
            webView.loadUrl(url)
        }
        var hasError = false
        var isLoading = false
        webView.webViewClient = object : WebViewClient() {
            // The container is shown only if no main-frame error has been flagged during the load.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isLoading = false
                if (!hasError) {
                    clWebView?.isVisible = true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                isLoading = true
                Timber.d("onPageStarted:::$url:::::$isLoading")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Timber.d("onReceivedError statusCode:::$error")
                // A null request counts as a main-frame error as well.
                if (request?.isForMainFrame != false) hasError = true
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                val statusCode = errorResponse.statusCode
                Timber.d("onReceivedHttpError statusCode %s", statusCode)
                // Only status 500 hides the container; any other HTTP error status leaves it as it
                // is.
                if (500 == statusCode) {
                    hasError = true
                    clWebView?.isVisible = false
                }
            }

            // Returning false lets the WebView navigate by itself; that happens when there is no
            // tapped target or while a page is still loading. A real tap is opened outside,
            // logged, and then cancelled in the view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Timber.d("\u62e6\u622aurl:::$url:::::$isLoading")
                if (url == null || !url.startsWith("https://www.google.com/sorry")) {
                    val hitTestResult = view?.hitTestResult ?: return false
                    if (hitTestResult.type == WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false
                    }
                    if (isLoading) {
                        return false
                    }
                    if (url != null) {
                        openUrl(url)
                    }
                    EventTracker.logWebViewClick(source ?: "history",
                        typeName,
                        scanFormat?.name ?: "UNKNOWN",
                        scanContent,
                        url)
                    return true
                }
                // Let the verification page load inside the view
                clWebView?.isVisible = true
                view?.loadUrl(url)
                return true
            }
        }
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent))
        webView.setBackgroundResource(R.color.colorBlack)
        // Remote inspection of web contents is turned on only in debug mode.
        if (LocalConfig.isDebugMode) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * The OPEN_IN_BROWSER entry added here is also what lets initView start the link preview.
     */
    private fun showUrlButtons() {
        tvTopTitle.text = getString(R.string.url)
        tvScanContent?.updateContent(scanContent, true)

        buttons.clear()
        buttons.add(ButtonModel(ButtonModel.ButtonType.COPY, R.drawable.icon_result_copy, R.string.copy_link))
        buttons.add(ButtonModel(ButtonModel.ButtonType.OPEN_IN_BROWSER, R.drawable.icon_result_open_in_browser, R.string.open_browser))
        buttons.add(ButtonModel(ButtonModel.ButtonType.SHOWCODE, R.drawable.icon_result_show_code, R.string.show_code))
    }

    /**
     * When the error flag is set, the preview is hidden. The preview is shown when title and
     * description are both present and hidden when title, description, icon and the image URL are
     * all empty. Otherwise its visibility is left as it is.
     */
    private val contentCallback = object : LinkPreviewCallback {
        override fun onPre() {

        }

        // Views are only ever made visible or filled here and never reset, so a second preview
        // result adds to the first.
        override fun onPos(content: SourceContent, error: Boolean) {
            if (!error) {
                var imageUrl: String? = content.image
                val imageUrls = content.images
                // If image is empty, the first entry of images serves as the image.
                if (imageUrl.isNullOrEmpty()) {
                    if (imageUrls.isNotEmpty()) {
                        imageUrl = imageUrls[0]
                    }
                }
                if (content.title.isNullOrEmpty() && content.description.isNullOrEmpty() && content.icon.isNullOrEmpty() && imageUrl.isNullOrEmpty()) {
                    findViewById<GradientConstraintLayout>(R.id.clUrlPreview).visibility = View.GONE
                } else if (content.title.isNullOrEmpty().not() && content.description.isNullOrEmpty().not()) {
                    findViewById<GradientConstraintLayout>(R.id.clUrlPreview).visibility = View.VISIBLE
                }

                // Each text row is shown only when its field is present.
                if (content.title.isNullOrEmpty().not()) {
                    findViewById<TextView?>(R.id.tvPreviewTitle)?.visibility = View.VISIBLE
                    findViewById<TextView?>(R.id.tvPreviewTitle)?.text = content.title
                }
                if (content.url.isNullOrEmpty().not()) {
                    findViewById<TextView?>(R.id.tvPreviewUrl)?.visibility = View.VISIBLE
                    // url only decides visibility; the text shown comes from displayUrl applied to
                    // the displayed content.
                    findViewById<TextView?>(R.id.tvPreviewUrl)?.text = resultPresenter?.displayUrl(findViewById<CustomLeftTitleTextView?>(R.id.tvScanContent)?.getContentString()?.trim()?.toString())
                }
                if (content.description.isNullOrEmpty().not()) {
                    findViewById<TextView?>(R.id.tvPreviewDec)?.visibility = View.VISIBLE
                    findViewById<TextView?>(R.id.tvPreviewDec)?.text = content.description
                }

                if (content.icon.isNullOrEmpty().not()) {
                    // The icon is loaded at 20 dp. Both listeners return true, and submit() has no
                    // view target, so the drawable reaches the layout only through the posted
                    // runnable.
                    val requestOptions = RequestOptions().override(DisplayUtils.dp2px(20), DisplayUtils.dp2px(20))

                    Glide.with(this@ScanQRCodeTxtResultActivity)
                        .load(content.icon)
                        .apply(requestOptions)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                runOnUiThread {
                                    // If the icon fails, the preview stays visible only when there
                                    // is a title plus either a description or an image.
                                    findViewById<GradientConstraintLayout>(R.id.clUrlPreview).visibility = if (content.title.isNullOrEmpty().not() && (content.description.isNullOrEmpty().not() || imageUrl.isNullOrEmpty().not())) View.VISIBLE else View.GONE
                                }
                                return true
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // Nothing is posted once the activity is finishing or destroyed.
                                if (isFinishing.not() && isDestroyed.not()) {
                                    runOnUiThread(TxtPreviewRunnable(this@ScanQRCodeTxtResultActivity, content, resource))
                                }
                                return true
                            }
                        }).submit()
                }

                // The icon-and-address row shows when there is either an icon or a title.
                findViewById<LinearLayout>(R.id.llIconAndUrl).visibility = if (content.icon.isNullOrEmpty().not() || content.title.isNullOrEmpty().not()) View.VISIBLE else View.GONE

                if (imageUrl?.isNotEmpty() == true) {
                    // The large image is loaded at 340 by 170 dp. If it fails, the preview stays
                    // only when there is a title plus either a description or an icon.
                    val requestOptions = RequestOptions().override(DisplayUtils.dp2px(340), DisplayUtils.dp2px(170))
                    Glide.with(this@ScanQRCodeTxtResultActivity)
                        .load(imageUrl)
                        .apply(requestOptions)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(exception: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                runOnUiThread {
                                    findViewById<GradientConstraintLayout>(R.id.clUrlPreview).visibility = if (content.title.isNullOrEmpty().not() && (content.description.isNullOrEmpty().not() || content.icon.isNullOrEmpty().not())) View.VISIBLE else View.GONE
                                }
                                return true
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                if (isFinishing.not() && isDestroyed.not()) {
                                    runOnUiThread(TxtImageRunnable(this@ScanQRCodeTxtResultActivity, content, resource))
                                }
                                return true
                            }
                        }).submit()
                }
            } else {
                // An error result hides the preview whatever its earlier state.
                findViewById<GradientConstraintLayout>(R.id.clUrlPreview).visibility = View.GONE
            }
        }
    }

    @JavascriptInterface
    fun resize(height: Float) {
        runOnUiThread {
            findViewById<WebView?>(R.id.webView)?.let { webView ->
                val layoutParams = webView.layoutParams
                layoutParams.height = (height * resources.displayMetrics.density).toInt()
                webView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Returns the asset manager from this activity's own resources.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * Bootstrap.init runs before initView so that it has completed before any view is filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Bootstrap.init(this)
        initView(intent)
    }

    /**
     * Cancels the preview crawl, then stops the WebView and drops its chrome client, whose
     * progress callback injects scripts, before clearing and destroying it.
     */
    override fun onDestroy() {
        super.onDestroy()

        resultPresenter?.cancel()
        findViewById<WebView?>(R.id.webView)?.let { webView ->
            webView.stopLoading()
            webView.webChromeClient = null
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        }
    }

    /**
     * Rebuilds the screen from the new intent; the type and create flag come from that new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initView(intent)
    }

    /**
     * Safe to call repeatedly: when no task exists it does nothing.
     */
    private fun stopCountdown() {
        if (countdownTask != null) {
            countdownTask?.stop()
            countdownTask = null
        }
    }

    /**
     * Any running task is stopped first, so calling this from both initView and onStart leaves one
     * task running. Ticks arrive every 100 ms.
     */
    private fun startCountdown() {
        stopCountdown()
        countdownTask = TotpCountdownTask(
            totpCounter, totpClock, 100L
        )
        countdownTask?.setListener(object : TotpCountdownTask.Listener {
            override fun onTotpCountdown(millisRemaining: Long) {
                if (isFinishing) {
                    // Skip UI updates while the activity is finishing
                    return
                }
                // timeStep is in seconds, hence the times 1000: 12,000 ms left in a 30 s step
                // gives a phase of 0.4.
                val progress = millisRemaining.toDouble() / (totpCounter!!.timeStep * 1000L)
                countdownIcon.setPhase(progress)
            }

            override fun onTotpCounterValueChanged() {
                if (isFinishing) {
                    // Skip UI updates while the activity is finishing
                    return
                }
                // Each new counter value recomputes the code from the full URI and shows it
                // formatted.
                val otp = otpProvider.respondToChallenge(scanContent, parseOtpDigits(scanContent), null)

                tvPassWord.text = TextFormatUtils.splitIntoHalves(otp)
            }
        })
        countdownTask?.startAndNotifyListener()
    }

    /**
     * Runs only for otpauth content that produced a first code, so the text, URL and error states
     * never start a task.
     */
    override fun onStart() {
        super.onStart()

        // Restart the countdown timer if the activity is restarted
        if (scanContent?.startsWith("otpauth:") == true && otpCode.isNullOrEmpty().not()) {
            startCountdown()
        }
    }

    /**
     * The countdown stops whenever the screen leaves view and resumes in onStart.
     */
    override fun onStop() {
        super.onStop()

        stopCountdown()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_qrcode_txt_result
    }

    companion object {
        /**
         * The type extra comes from the handler's parsed result, so a null resultHandler opens the
         * plain-text layout. The "qrcode_type" and "isCreate" keys must match what initView reads.
         */
        fun start(
            context: Context,
            result: Result?,
            resultHandler: BaseResultHandler? = null,
            isCreate: Boolean? = false,
            source: String? = null,
            createEntity: CreateEntity? = null,
            insertId: Long? = null,
            isCreateSuccess: Boolean? = false
        ) {
            // Text has no A-style screen, so every result view style opens this one.
            val intent = Intent(context, ScanQRCodeTxtResultActivity::class.java)
            intent.putExtra("scan_content", result?.text)
            intent.putExtra("barcodeFormat", result?.barcodeFormat)
            intent.putExtra("qrcode_type", resultHandler?.result?.type)
            intent.putExtra("createEntity", createEntity)
            intent.putExtra("isCreate", isCreate)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            intent.putExtra("source", source)
            intent.putExtra("insert_id", insertId)
            intent.putExtra("isCreateSuccess", isCreateSuccess)
            context.startActivity(intent)
        }
    }
}
