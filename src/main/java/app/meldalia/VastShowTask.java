/*
 * Runs the show step of a VAST video interstitial. When the adapter's g is SHOWING or SHOWN, it
 * checks the container activity.e, takes the player view from the holder d and attaches it. It
 * reports through a local callback, which sets g to SHOWN or ERROR and forwards onShown or onError
 * to the listener. Any other value of g calls adapter.n() and nothing is attached.
 */
package app.meldalia;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import app.ads.internal.ErrorInfo;
import app.ads.internal.Logger;
import app.ads.interstitial.InterstitialAdAdapter;
import app.ads.internal.interstitial.InterstitialAdController;
import app.ui.util.ViewUtils;
import app.vast.ad.InterstitialAdapterHolder;
import app.vast.ad.InterstitialClickListener;

import com.verizon.ads.interstitialvastadapter.InterstitialVASTAdapter;
import com.verizon.ads.interstitialvastadapter.VASTActivity;

import java.util.Objects;

public class VastShowTask implements Runnable {

    public final InterstitialVASTAdapter adapter;
    public final VASTActivity activity;
    public final InterstitialAdAdapter.AdListener2 listener;

    public VastShowTask(InterstitialVASTAdapter adapter, VASTActivity activity, InterstitialAdAdapter.AdListener2 listener) {
        this.adapter = adapter;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // States other than SHOWING and SHOWN skip the attach path and call n().
        if (adapter.g != InterstitialVASTAdapter.AdapterState.SHOWING
                && adapter.g != InterstitialVASTAdapter.AdapterState.SHOWN) {
            Logger logger = InterstitialVASTAdapter.a;
            Logger logger2 = InterstitialVASTAdapter.a;
            adapter.n();
        } else {
            InterstitialAdapterHolder holder = adapter.d;
            ViewGroup parent = activity.e;
            // Each of the three failure branches and the success branch below calls this callback
            // exactly once. So g ends as ERROR or SHOWN, and the listener hears one outcome per
            // run.
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onResult(ErrorInfo error) {
                    // The lock on the adapter makes the state write and the listener call one
                    // step, relative to other code that synchronizes on the same adapter.
                    synchronized (adapter) {
                        // A non-null error means failure and sets ERROR; null means success and
                        // sets SHOWN.
                        if (error != null) {
                            adapter.g = InterstitialVASTAdapter.AdapterState.ERROR;
                            if (listener != null) {
                                ((InterstitialAdController.AdListenerImpl) listener).onError(error);
                            }
                        } else {
                            adapter.g = InterstitialVASTAdapter.AdapterState.SHOWN;
                            if (listener != null) {
                                ((InterstitialAdController.AdListenerImpl) listener).onShown();
                            }
                        }
                    }
                }
            };
            // A null holder throws NullPointerException here, before any callback runs, so g keeps
            // its SHOWING or SHOWN value.
            Objects.requireNonNull(holder);
            // Attach the video player view to the activity's container, reporting the outcome to the callback.
            if (parent == null) {
                // All three failures use the holder's ERROR_SOURCE and code -6, and differ only in
                // the message. For example, a null container gives ErrorInfo(ERROR_SOURCE, "parent
                // view was null.", -6), and g becomes ERROR.
                callback.onResult(new ErrorInfo(InterstitialAdapterHolder.ERROR_SOURCE, "parent view was null.", -6));
            } else if (!(parent.getContext() instanceof Activity)) {
                callback.onResult(new ErrorInfo(InterstitialAdapterHolder.ERROR_SOURCE,
                        "parent view context must be an Activity.", -6));
            } else {
                ViewGroup videoPlayerView = holder.videoPlayerView;
                if (videoPlayerView == null) {
                    Log.e(InterstitialAdapterHolder.logger.getTag(), "videoPlayerView instance is null, unable to attach");
                    callback.onResult(new ErrorInfo(InterstitialAdapterHolder.ERROR_SOURCE,
                            "videoPlayerView instance was null", -6));
                } else {
                    // The click listener is built around the holder itself, so taps on the player
                    // are routed through the holder.
                    videoPlayerView.setOnClickListener(new InterstitialClickListener(holder));
                    ViewGroup playerView = holder.videoPlayerView;
                    // Only player views that implement AttachableView get onAttaching, and they
                    // get it before attachView runs.
                    if (playerView instanceof InterstitialAdapterHolder.AttachableView) {
                        ((InterstitialAdapterHolder.AttachableView) playerView).onAttaching();
                    }
                    ViewUtils.attachView(parent, holder.videoPlayerView, null);
                    // Success is reported right after attachView returns, so g becomes SHOWN
                    // within this same run() call.
                    callback.onResult(null);
                }
            }
        }
    }

    /**
     * A local callback type lets the branches above share one outcome handler.
     */
    private interface ResultCallback {
        void onResult(ErrorInfo error);
    }
}
