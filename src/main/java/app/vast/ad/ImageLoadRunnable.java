package app.vast.ad;

import android.widget.ImageView;

import java.net.HttpURLConnection;

import app.ads.internal.utils.NetworkUtils;
import app.ads.internal.utils.ThreadUtils;

/**
 * Downloads the icon of a media bundle and shows it in an image view
 * on the UI thread.
 */
public final class ImageLoadRunnable implements Runnable {

    public final MediaBundle bundle;
    public final ImageView imageView;

    public ImageLoadRunnable(MediaBundle bundle, ImageView imageView) {
        this.bundle = bundle;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        // The download runs on the calling thread, and only the bitmap setter is posted to the UI
        // thread. Any status other than 200 leaves the image view unchanged.
        NetworkUtils.HttpResponse response = NetworkUtils.get(bundle.icon.url);
        if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
            BitmapSetter setter = new BitmapSetter(imageView, response);
            ThreadUtils.uiHandler.post(setter);
        }
    }
}
