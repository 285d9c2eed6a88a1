/*
 * Handle returned by watchDisplayChanges, holding the display manager and the adapter it
 * registered. Calling release unregisters that adapter, after which no further change callbacks
 * reach the listener.
 */
package app.scan.util;

import android.hardware.display.DisplayManager;

public final class DisplayListenerRegistration implements DisplayUtils.Releasable {
    public final DisplayManager displayManager;
    public final DisplayUtils.DisplayChangeAdapter listener;

    public DisplayListenerRegistration(DisplayManager displayManager, DisplayUtils.DisplayChangeAdapter displayChangeAdapter) {
        this.displayManager = displayManager;
        this.listener = displayChangeAdapter;
    }

    @Override
    public final void release() {
        this.displayManager.unregisterDisplayListener(this.listener);
    }
}
