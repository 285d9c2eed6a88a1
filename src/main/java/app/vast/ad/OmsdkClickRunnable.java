/*
 * Reports a click to the Open Measurement SDK through the view's MediaEvents, and does nothing
 * when the view has none.
 */
package app.vast.ad;

import android.util.Log;

import com.iab.omid.library.verizonmedia4.adsession.media.InteractionType;
import com.iab.omid.library.verizonmedia4.adsession.media.MediaEvents;

/**
 * A runnable that fires an OMSDK click interaction event for a {@link VastView}.
 */
public final class OmsdkClickRunnable implements Runnable {

    public final VastView view;

    public OmsdkClickRunnable(VastView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        MediaEvents mediaEvents = view.mediaEvents;
        if (mediaEvents != null) {
            // Any Throwable from the measurement call is logged under VastView's logger tag and
            // swallowed, so a measurement failure never reaches the thread running this task.
            try {
                InteractionType interactionType = InteractionType.CLICK;
                mediaEvents.adUserInteraction(interactionType);
                String message = "Fired OMSDK user interaction event: " + interactionType;
            } catch (Throwable e) {
                Log.e(VastView.log.getTag(),
                        "Error occurred firing OMSDK user interaction event.", e);
            }
        }
    }
}
