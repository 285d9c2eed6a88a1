/*
 * A WebViewClient whose URL-loading override hands every decision back to the default
 * WebViewClient behavior.
 */
package qrcode.reader.ui.webview

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlOverrideWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return super.shouldOverrideUrlLoading(view, url)
    }
}
