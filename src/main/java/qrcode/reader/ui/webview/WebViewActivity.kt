/*
 * Shows a URL passed through intent extras in a WebView, with an optional fixed title. start
 * builds the launch intent; onCreate reads the extras, finishes at once when the URL is missing or
 * blank, then wires the clients, JS bridge and settings, chooses app bar visibility from a
 * "hide_title=1" marker in the URL, and loads the page. WebChromeClientImpl drives one of two
 * progress bars based on that visibility, fills in the page title when none was fixed, and sends
 * file chooser requests to an image picker. onActivityResult hands the picked URIs back through
 * the stored callback, and onDestroy tears the WebView down.
 */
package qrcode.reader.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import app.ui.webview.JsBridge
import app.ui.webview.WebViewBackKeyListener

import app.typeutil.clickWithTrigger
import app.typeutil.setVisibleOrGone

import kotlinx.android.synthetic.main.activity_webview.*

import lib.ui.setup.Bootstrap

import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.base.BaseActivity
import qrcode.reader.repository.local.LocalConfig

class WebViewActivity : BaseActivity() {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String?, title: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            }
            context.startActivity(intent)
        }
    }


    private var url: String? = null
    private var title: String? = null

    /**
     * Holds at most one pending chooser request: onShowFileChooser sets it, a newer request
     * replaces it, and onActivityResult clears it after delivering a value.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val jsBridge = JsBridge()

    inner class WebChromeClientImpl : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Both bars hide at 100; otherwise the top bar is used when the app bar shows, e.g.
            // appBarVisible true and progress 40 shows topProgressBar at 40, while a hidden app
            // bar shows the in-page progressBar instead.
            progressBar.setVisibleOrGone(newProgress != 100 && !appBarVisible)
            topProgressBar.setVisibleOrGone(newProgress != 100 && appBarVisible)
            if (topProgressBar.isVisible) {
                topProgressBar.progress = newProgress
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A title passed in the extras wins; the page's own title is used only when none was
            // given.
            if (this@WebViewActivity.title == null) {
                webViewTitle.text = title
            }
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            this@WebViewActivity.filePathCallback = filePathCallback
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            // Request code 1001 links this picker to onActivityResult; returning true tells
            // WebView a value will come later through the stored callback.
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), 1001)
            return true
        }
    }

    private val webViewClient: WebViewClient = UrlOverrideWebViewClient()

    /**
     * Read by the progress handler, so it must be set in onCreate before loadUrl; it stays true
     * unless the URL asks to hide the title.
     */
    private var appBarVisible: Boolean = true

    private val webChromeClient: WebChromeClient = WebChromeClientImpl()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (filePathCallback != null) {
                // Stays null when the pick is cancelled or returns nothing, and WebView treats a
                // null value as a cancelled chooser.
                var results: Array<Uri>? = null
                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    // This checks the activity's own launch intent; the returned data is handled
                    // by the safe calls below.
                    if (intent != null) {
                        val dataString = data?.dataString
                        val clipData = data?.clipData
                        // A single pick arrives as a data string, a multiple pick as clip data,
                        // e.g. three chosen images give a clipData of three items and an array of
                        // three URIs.
                        if (dataString != null && dataString.isNotBlank()) {
                            results = arrayOf(Uri.parse(dataString))
                        } else if (clipData != null) {
                            results = kotlin.Array(clipData.itemCount) { Uri.EMPTY }
                            for (i in 0 until clipData.itemCount) {
                                val item = clipData.getItemAt(i)
                                results[i] = item.uri
                            }
                        }
                    }
                }
                // WebView expects each chooser callback to get one value; clearing the field makes
                // sure a later result cannot reuse it.
                filePathCallback?.onReceiveValue(results)
                filePathCallback = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Bootstrap.init(this)
        url = intent.getStringExtra("url")
        // Leaves before any view is wired, so nothing is loaded for a missing or blank URL.
        if (url == null || url!!.isBlank()) {
            finish()
            return
        }

        backButton.clickWithTrigger {
            finish()
        }

        title = intent.getStringExtra("title")
        if (title != null) {
            webViewTitle.text = title
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        jsBridge.context = this
        // Pages reach the bridge under the name the bridge itself supplies; the bridge needs this
        // activity as its context first.
        webView.addJavascriptInterface(jsBridge, jsBridge.interfaceName)
        webView.setOnKeyListener(WebViewBackKeyListener(this))
        webView.settings.apply {
            builtInZoomControls = false
            javaScriptEnabled = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            useWideViewPort = true
            defaultZoom = WebSettings.ZoomDensity.MEDIUM
            // A secure page may not load insecure subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTransparent))


        // A URL containing hide_title=1 gives false here, hiding the app bar and switching
        // progress display to the in-page bar.
        appBarVisible = url == null || url?.contains("hide_title=1") != true

        appbar?.setVisibleOrGone(appBarVisible)

        // Remote inspection of page contents is turned on only in debug mode.
        if (LocalConfig.isDebugMode) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        url?.let {
            webView.loadUrl(it)
        }
    }

    override fun onDestroy() {
        // Loading stops and the chrome client is dropped before the view is detached and
        // destroyed, so no callback reaches a finishing activity.
        webView?.apply {
            stopLoading()
            webChromeClient = null
            clearHistory()
            (parent as? ViewGroup)?.removeAllViews()
            removeAllViews()
            destroy()
        }

        super.onDestroy()
    }

    /**
     * Layout that supplies the webView, appbar, progress bars, title and back button used above.
     */
    override fun getLayoutRes(): Int {
        return R.layout.activity_webview
    }
}
