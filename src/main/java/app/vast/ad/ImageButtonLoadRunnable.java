/*
 * Fetches an image over the network on the thread that runs it, then posts a task to the UI thread
 * that puts the bitmap on the button.
 */
package app.vast.ad;

import com.verizon.ads.vastcontroller.ImageButton;

import java.net.HttpURLConnection;

import app.ads.internal.utils.NetworkUtils;
import app.ads.internal.utils.ThreadUtils;

/**
 * Runnable used to load image data from the network and show it on the button.
 */
public class ImageButtonLoadRunnable implements Runnable {

    public final ImageButton button;

    public ImageButtonLoadRunnable(final ImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        String imageUrl = this.button.c.d.c;
        NetworkUtils.HttpResponse response = NetworkUtils.get(imageUrl);
        // A null response or any status other than 200 leaves the button as it was, with no retry.
        if (response != null && HttpURLConnection.HTTP_OK == response.statusCode) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    button.setImageBitmap(response.bitmap);
                }
            };
            // Android views may only be changed on the UI thread, so the bitmap is applied by a
            // posted runnable.
            ThreadUtils.uiHandler.post(runnable);
        }
    }

}
