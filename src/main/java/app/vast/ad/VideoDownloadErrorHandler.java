/*
 * Handles a failed video download by logging the error every time. When a listener was given, it
 * also passes that listener an ErrorInfo built from VastView's tag, a message and code 2.
 */
package app.vast.ad;

import android.util.Log;

import app.ads.internal.ErrorInfo;
import app.ads.internal.utils.Downloader;

/**
 * A download callback that reports a failed video download to the listener.
 */
public class VideoDownloadErrorHandler implements Downloader.DownloadCallback {

    public final VastView vastView;
    public final VastView.AdEventListener listener;

    public VideoDownloadErrorHandler(VastView vastView, VastView.AdEventListener listener) {
        this.vastView = vastView;
        this.listener = listener;
    }

    @Override
    public void onError(Throwable throwable) {
        Log.e(VastView.log.getTag(), "Error occurred downloading the video file.",
                throwable);
        // The listener must be a ViewEventListener for the cast below; with a null listener, only
        // the log entry is made.
        if (listener != null) {
            ErrorInfo error = new ErrorInfo(VastView.tag,
                    "Error occurred downloading the video file.",
                    2);
            ((InterstitialAdapterHolder.ViewCallbacks.ViewEventListener) listener).onError(error);
        }
    }
}
