/*
 * Makes the back key step through the WebView's history in WebViewActivity before the key gets its
 * usual handling. On a back key press it goes back and returns true, consuming the event, when
 * history allows and the current title is not about:blank. Every other case returns false, so the
 * key passes on.
 */
package app.ui.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.webview.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * A key listener for the WebView to capture and handle key presses.
 */
public final class WebViewBackKeyListener implements View.OnKeyListener {

    public final WebViewActivity activity;

    public WebViewBackKeyListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intrinsics.checkNotNullExpressionValue(event, "event");
            // Only the press is handled; the matching ACTION_UP and any other key return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (((WebView) this.activity.findCachedView(R.id.webView)).canGoBack()) {
                    WebView webView = (WebView) activity.findCachedView(R.id.webView);
                    Intrinsics.checkNotNullExpressionValue(webView, "webView");
                    // When the page title equals about:blank, going back is skipped and the event
                    // is left unconsumed, even though history exists.
                    if (!Intrinsics.areEqual("about:blank", webView.getTitle())) {
                        ((WebView) this.activity.findCachedView(R.id.webView)).goBack();
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
