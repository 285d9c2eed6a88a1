/*
 * Tracks page loads in the activity's product WebView through two flags shared with the activity
 * as Ref.BooleanRef. The loading flag is true between onPageStarted and onPageFinished. The
 * errorOccurred flag is set by a main-frame load error or an HTTP 500. clWebView is shown when a
 * page finishes only if no error was flagged, and nothing in this class clears that flag. Link
 * taps made after loading ends go to the activity's openUrl and are logged instead of loading in
 * place.
 */
package app.qrcode.scanresult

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
import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity
import qrcode.reader.views.gradient.GradientConstraintLayout

import timber.log.Timber

class ProductWebViewClient(
    val activity: OpenFoodFactsDetailActivity,
    val loading: Ref.BooleanRef,
    val errorOccurred: Ref.BooleanRef,
) :
    WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        loading.element = false

        if(!errorOccurred.element) {
            activity.findViewById<GradientConstraintLayout>(R.id.clWebView)?.isVisible = true
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loading.element = true
        Timber.d("onPageStarted:::$url:::::${loading.element}")
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // A null request also sets the flag, since only an explicit isForMainFrame of false skips
        // it.
        Timber.d("onReceivedError statusCode:::$error")
        // This callback also fires for subresources; only a failed main page flags the page.
        if (request?.isForMainFrame != false) errorOccurred.element = true
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        val statusCode = errorResponse.statusCode
        Timber.d("onReceivedHttpError statusCode %s", statusCode)
        // Only status 500 hides the view; other codes such as 404 are just logged.
        if (500 == statusCode) {
            errorOccurred.element = true
            activity.findViewById<GradientConstraintLayout>(R.id.clWebView)?.isVisible = false
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: String?
    ): Boolean {
        Timber.d("拦截url:::$request:::::${loading.element}")
        // Matching URLs load in this same WebView with the view made visible, and returning true
        // stops the default load from running as well.
        if (request?.startsWith("https://www.google.com/sorry") == true) {
            activity.findViewById<GradientConstraintLayout>(R.id.clWebView)?.isVisible = true
            view?.loadUrl(request)
            return true
        } else {
            // A known hit type while no page is loading is treated as a user tap on a link;
            // redirects during a load and unknown hit types return false, so the WebView loads
            // them itself.
            val hitTestResult: WebView.HitTestResult? = view?.hitTestResult
            if (hitTestResult != null) {
                if (hitTestResult.type != WebView.HitTestResult.UNKNOWN_TYPE) {
                    // 手动判断  页面上点击超链接跳转
                    if (!loading.element) {
                        // 提供外部访问
                        if (request != null) {
                            activity.openUrl(
                                url = request,
                            )
                        }
                        // A missing source or format is logged as "history" or "UNKNOWN".
                        val kssource = activity?.source ?: "history"
                        val ksformat = activity?.scanFormat?.name ?: "UNKNOWN"
                        EventTracker.instance.logWebViewClick(kssource, "product", ksformat, activity?.scanContent, request)
                        return true
                    }
                }
            }
            return false
        }
    }
}
