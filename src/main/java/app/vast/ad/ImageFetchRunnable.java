package app.vast.ad;

import java.net.HttpURLConnection;

import app.ads.internal.utils.NetworkUtils;
import app.ads.internal.utils.ThreadUtils;

/**
 * Runnable that fetches the ad icon image and posts it to the UI thread.
 */
public final class ImageFetchRunnable implements Runnable {

    public final VastView view;

    public ImageFetchRunnable(VastView vastView) {
        this.view = vastView;
    }

    @Override
    public final void run() {
        NetworkUtils.HttpResponse response = NetworkUtils.get(view.ad.icon.url);

        // A null response or any status other than HTTP 200 is dropped silently. Only a successful
        // response reaches the UI thread.
        if (response != null
                && response.statusCode == HttpURLConnection.HTTP_OK) {
            BitmapPoster poster = new BitmapPoster(view, response);
            ThreadUtils.uiHandler.post(poster);
        }

    }

}
