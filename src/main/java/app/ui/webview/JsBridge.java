/*
 * Exposes methods that page JavaScript can call once this object is added to a WebView.
 * interfaceName holds the name string for that. Every call logs its argument. closeWebview
 * finishes the held activity, share passes the text to ShareUtils, and login and
 * getProductInfoById only log.
 */
package app.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import qrcode.reader.utils.ShareUtils;
import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;

public class JsBridge {
    public final String interfaceName;
    // Set by WebViewActivity before the page loads.
    public Activity context;

    public JsBridge() {
        this.interfaceName = "amongchatFn";
    }

    /**
     * JavaScript calls arrive on a WebView background thread, not the main thread. If context is
     * still null, this call throws NullPointerException.
     */
    @JavascriptInterface
    public void closeWebview(String params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Timber.d("invokeJs closeWebview  " + params);
        context.finish();
    }

    @JavascriptInterface
    public final void login(String params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Timber.d("invokeJs login " + params);
    }

    @JavascriptInterface
    public final void getProductInfoById(String params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Timber.d("invokeJs   getProductInfoById " + params);
    }

    /**
     * The page's argument becomes the shared text, and context must be set just as it must for
     * closeWebview.
     */
    @JavascriptInterface
    public final void share(String params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Timber.d("invokeJs share   " + params);
        ShareUtils.INSTANCE.shareText(context, "", params, null, null, null);
    }
}
