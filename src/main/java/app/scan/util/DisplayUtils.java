package app.scan.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Only display changes reach the listener. Added and removed displays are ignored.
     */
    public static class DisplayChangeAdapter implements DisplayManager.DisplayListener {
        public final DisplayChangeListener listener;

        public DisplayChangeAdapter(DisplayChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDisplayAdded(int displayId) {
            // Not needed.
        }

        @Override
        public void onDisplayChanged(int displayId) {
            listener.onChanged();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Not needed.
        }
    }

    /**
     * A listener for display changes.
     */
    public interface DisplayChangeListener {

        /**
         * Called when display has changed.
         */
        void onChanged();
    }

    public interface Releasable {
        void release();
    }


    /**
     * Registers the listener for display changes (such as a rotation) until the returned handle is
     * released. Without a display service nothing is registered.
     */
    public static Releasable watchDisplayChanges(Context context, DisplayChangeListener listener) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return NoOpReleasable.instance;
        }
        DisplayChangeAdapter adapter = new DisplayChangeAdapter(listener);
        displayManager.registerDisplayListener(adapter, null);
        return new DisplayListenerRegistration(displayManager, adapter);
    }

    // Returns the real size of the default display, including system decorations
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        // Throws NullPointerException if the window service is unavailable.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        // getRealSize fills point in pixels. metrics plays no part in the result.
        display.getRealSize(point);
        return point;
    }
}
