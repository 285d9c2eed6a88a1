/*
 * Runnable that records a tap point on a controller, cancels any focus in progress and runs the
 * controller's focus callback directly. It does nothing while autoFocusCallback is null.
 */
package app.camera;

import android.graphics.PointF;
import android.hardware.Camera;

public class FocusTask implements Runnable {

    public final CameraController controller;
    public final float x, y;

    public FocusTask(CameraController controller, float x, float y) {
        this.controller = controller;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        CameraController c = controller;
        if (c.autoFocusCallback != null) {
            // Stored before the callback runs, so FocusResetTask can read this point and clear it.
            c.focusPoint = new PointF(x, y);
            Camera camera = c.camera;
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                }
            }
            c.autoFocusCallback.run();
        }
    }

}
