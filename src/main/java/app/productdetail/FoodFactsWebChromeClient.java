/*
 * Injects scripts into the food-facts WebView on every page-load progress callback. There are two
 * javascript: URLs: one hides a set of page elements by id and tints the #gsr background, the
 * other appends a style element that gives non-empty .mnr-c blocks rounded corners and margins.
 * Because this runs on each progress change, both scripts are injected many times while one page
 * loads. The super call at the end keeps the default progress handling.
 */
package app.productdetail;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Objects;

import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity;

public final class FoodFactsWebChromeClient extends WebChromeClient {
    public final AOpenFoodFactsDetailActivity activity;

    public FoodFactsWebChromeClient(AOpenFoodFactsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (view != null) {
            StringBuilder sb = new StringBuilder("javascript:");
            // The activity is not otherwise used here; this only throws if the client was built
            // with a null activity.
            Objects.requireNonNull(this.activity);
            // If an id is missing from the page, getElementById returns null and the script throws
            // at that line, so the lines after it do not run; the appended newscript element has
            // no content.
            view.loadUrl(sb.append(new StringBuilder().append("var newscript = document.createElement(\"script\");")
                    .append("document.getElementById('sfooter').style.display = 'none';").toString()
                    + "document.getElementById('qslc').style.display = 'none';"
                    + "document.getElementById('navd').style.display = 'none';"
                    + "document.getElementById('sfcnt').style.display = 'none';"
                    + "document.getElementById('msc').style.display = 'none';"
                    + "document.getElementById('taw').style.display = 'none';"
                    + "document.querySelector('#gsr').style.backgroundColor = '#f5f5fA';"
                    + "document.body.appendChild(newscript);").toString());
        }
        if (view != null) {
            StringBuilder styleBuilder = new StringBuilder("javascript:");
            Objects.requireNonNull(this.activity);
            // Every call appends another style element, so repeated progress callbacks add
            // identical styles to the head.
            view.loadUrl(styleBuilder.append(new StringBuilder().append("var style = document.createElement('style'); style.innerHTML = '")
                    .append(".mnr-c:not(:empty){border-radius:12px;box-shadow:0pt 0pt 0pt;margin-top:8px;margin-bottom:16px;border-style: solid;border-color:#ffffff}")
                    .append("'; document.head.appendChild(style);").toString()).toString());
        }
        super.onProgressChanged(view, newProgress);
    }
}
