/*
 * Follows a product web page's loading to decide when its container is shown and which link taps
 * leave the page. Page start and finish toggle a loading flag, and main-frame errors or an HTTP
 * 500 set an error flag. Both flags are Ref.BooleanRef objects supplied by the caller, so their
 * values are shared with it. The container is revealed on finish only if no error was flagged.
 * Link handling depends on the loading flag: navigations while a page loads stay in the web view,
 * while taps after load go to the activity and are logged.
 */
package app.productdetail

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import app.analytics.EventTracker
import kotlin.jvm.internal.Ref
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity
import qrcode.reader.views.gradient.GradientConstraintLayout
import timber.log.Timber

class ProductWebViewClient(
    private val activity: AOpenFoodFactsDetailActivity,
    private val isLoading: Ref.BooleanRef,
    private val hasError: Ref.BooleanRef
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        isLoading.element = true
        Timber.d("onPageStarted:::$url:::::${isLoading.element}")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        isLoading.element = false
        // An error flagged earlier keeps the container hidden even after the page finishes.
        if (!hasError.element) (activity.findCachedView<GradientConstraintLayout>(R.id.clWebView))?.isVisible = true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        Timber.d("onReceivedError statusCode:::$error")
        // A null request counts as the main frame (!= false); failures of subresources do not set
        // the flag.
        if (request?.isForMainFrame != false) hasError.element = true
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        super.onReceivedHttpError(view, request, errorResponse)
        val statusCode = errorResponse.statusCode
        Timber.d("onReceivedHttpError statusCode %s", statusCode)
        // Only status 500 is treated as fatal; other HTTP errors such as 404 leave the page
        // showing.
        if (500 == statusCode) {
            hasError.element = true
            (activity.findCachedView<GradientConstraintLayout>(R.id.clWebView))?.isVisible = false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.d("拦截url:::$url:::::${isLoading.element}")
        if (url != null && url.startsWith("https://www.google.com/sorry")) {
            // Google's verification page is shown and loaded inside this web view
            (activity.findCachedView<GradientConstraintLayout>(R.id.clWebView))?.isVisible = true
            view?.loadUrl(url)
            // Returning true stops the default navigation, since loadUrl has already started it.
            return true
        }
        // Returning false lets the web view load the URL itself: when there is no hit test result,
        // when its type is unknown, or while a page is still loading.
        val result = view?.hitTestResult ?: return false
        val type = result.type
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) return false
        if (isLoading.element) return false
        // Returning true after handing the URL to the activity keeps the product page in the web
        // view; a missing source or format is logged as "history" or "UNKNOWN".
        if (url != null) activity.openUrl(url)
        val source = activity.source ?: "history"
        val format = activity.scanFormat?.name ?: "UNKNOWN"
        EventTracker.logWebViewClick(source, "product", format, activity.scanContent, url)
        return true
    }

}
