/*
 * Runs the last step of showing a web interstitial. If the adapter's h is SHOWING or SHOWN, it
 * attaches the given view with its layout params into activity.e, sets h to SHOWN and tells the
 * listener. In any other state it finishes the activity instead.
 */
package app.belrafen;

import android.view.View;
import android.widget.RelativeLayout;

import app.ads.internal.Logger;
import app.ads.interstitial.InterstitialAdAdapter;
import app.ads.internal.interstitial.InterstitialAdController;
import app.ui.util.ViewUtils;

import com.verizon.ads.interstitialwebadapter.InterstitialWebAdapter;
import com.verizon.ads.interstitialwebadapter.WebViewActivity;

public class WebShowTask implements Runnable {

    public final InterstitialWebAdapter adapter;
    public final WebViewActivity activity;
    public final View view;
    public final RelativeLayout.LayoutParams layoutParams;
    public final InterstitialAdAdapter.AdListener2 listener;

    public WebShowTask(InterstitialWebAdapter adapter, WebViewActivity activity,
                View view, RelativeLayout.LayoutParams layoutParams, InterstitialAdAdapter.AdListener2 listener) {
        this.adapter = adapter;
        this.activity = activity;
        this.view = view;
        this.layoutParams = layoutParams;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only SHOWING and SHOWN let the view be attached. Any other value of h closes the
        // activity and leaves h and the listener untouched.
        if (adapter.h != InterstitialWebAdapter.AdapterState.SHOWING
                && adapter.h != InterstitialWebAdapter.AdapterState.SHOWN) {
            Logger logger = InterstitialWebAdapter.a;
            Logger logger2 = InterstitialWebAdapter.a;
            activity.finish();
        } else {
            ViewUtils.attachView(activity.e, view, layoutParams);

            // h becomes SHOWN only after the attach. SHOWN also passes the check above, so a
            // second run attaches the view and notifies again.
            adapter.h = InterstitialWebAdapter.AdapterState.SHOWN;

            // The listener may be null. A non-null listener is cast to AdListenerImpl, so any
            // other AdListener2 implementation throws ClassCastException here.
            if (listener != null) {
                ((InterstitialAdController.AdListenerImpl) listener).onShown();
            }
        }
    }
}
