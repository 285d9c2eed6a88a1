package app.ui.webview;

import android.webkit.JavascriptInterface;

import qrcode.reader.utils.ShareUtils;

import r.w.b.Intrinsics;

public class JsBridge {
    public final String interfaceName;

    public JsBridge() {
        // Pages reach these methods through this name, so it must match the name the bridge is
        // registered under.
        this.interfaceName = "amongchatFn";
    }

    @JavascriptInterface
    public void closeWebview(String params) {
        Intrinsics.e(params, "params");
        z.a.a_2.c.a("invokeJs closeWebview  " + params, new Object[0]);
        // The context property is never initialized here, so this always throws.
        Intrinsics.n("context");
        throw null;
    }

    @JavascriptInterface
    public final void login(String params) {
        Intrinsics.e(params, "params");
        z.a.a_2.c.a("invokeJs login " + params, new Object[0]);
    }

    @JavascriptInterface
    public final void getProductInfoById(String params) {
        Intrinsics.e(params, "params");
        z.a.a_2.c.a("invokeJs   getProductInfoById " + params, new Object[0]);
    }

    @JavascriptInterface
    public final void share(String params) {
        Intrinsics.e(params, "params");
        z.a.a_2.c.a("invokeJs share   " + params, new Object[0]);
        ShareUtils shareUtils = ShareUtils.INSTANCE;
        // The context property is never initialized here, so this always throws.
        Intrinsics.n("context");
        throw null;
    }
}
