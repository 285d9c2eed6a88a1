package app.vast.ad;

import android.view.View;

import com.verizon.ads.vastcontroller.AdChoicesButton;

/**
 * Runnable to run on the UI thread that sets
 * the Adchoices button visibility to GONE.
 */
public class HideAdChoicesRunnable implements Runnable {

    public final AdChoicesButton button;

    public HideAdChoicesRunnable(AdChoicesButton view) {
        button = view;
    }

    @Override
    public void run() {
        // The visibility is GONE rather than INVISIBLE, so the button also gives up its layout
        // space.
        button.setVisibility(View.GONE);
    }

}
