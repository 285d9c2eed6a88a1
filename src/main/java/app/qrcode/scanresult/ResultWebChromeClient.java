/*
 * Restyles the web page shown on the product detail screen while it loads. On every progress
 * update it injects two JavaScript snippets through loadUrl and then passes the update on to the
 * default handler. The first snippet hides several page elements by id and sets a background
 * colour. The second appends a style rule that gives result cards rounded corners with no shadow.
 */
package app.qrcode.scanresult;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import qrcode.reader.ui.scanResult.OpenFoodFactsDetailActivity;

public final class ResultWebChromeClient extends WebChromeClient {
    public final OpenFoodFactsDetailActivity activity;

    public ResultWebChromeClient(OpenFoodFactsDetailActivity openFoodFactsDetailActivity) {
        this.activity = openFoodFactsDetailActivity;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView webView, int i) {
        // Progress is reported many times per load, so both scripts run repeatedly. Before an
        // element exists, getElementById returns null and the first snippet stops at the first
        // missing id.
        if (webView != null) {
            // Hide parts of the search page and restyle its background.
            webView.loadUrl("javascript:" + ("var newscript = document.createElement(\"script\");"
                    + "document.getElementById('sfooter').style.display = 'none';"
                    + "document.getElementById('qslc').style.display = 'none';"
                    + "document.getElementById('navd').style.display = 'none';"
                    + "document.getElementById('sfcnt').style.display = 'none';"
                    + "document.getElementById('msc').style.display = 'none';"
                    + "document.getElementById('taw').style.display = 'none';"
                    + "document.querySelector('#gsr').style.backgroundColor = '#f5f5fA';"
                    + "document.body.appendChild(newscript);"));
        }
        if (webView != null) {
            webView.loadUrl("javascript:" + ("var style = document.createElement('style'); style.innerHTML = '" + ".mnr-c:not(:empty){border-radius:12px;box-shadow:0pt 0pt 0pt;margin-top:8px;margin-bottom:16px;border-style: solid;border-color:#ffffff}" + "'; document.head.appendChild(style);"));
        }
        super.onProgressChanged(webView, i);
    }
}
