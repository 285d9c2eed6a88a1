/*
 * On click, toggles the scanner fragment's flashlight and keeps the fragment's flashlightOn field
 * in step with the setFlashlight call.
 */
package app.scan.listeners;

import android.content.Context;
import android.view.View;

import qrcode.reader.route.ContactPermissionHelper;
import qrcode.reader.ui.main.ScannerFragment;

public final class CameraToggleClickListener implements View.OnClickListener {
    public final ScannerFragment fragment;

    public CameraToggleClickListener( ScannerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ContactPermissionHelper helper = ContactPermissionHelper.INSTANCE;
        Context context = this.fragment.requireContext();

        // The flashlight is only toggled when the camera permission is granted
        if (helper.hasPermission(context, "android.permission.CAMERA")) {

            // flashlightOn is updated before setFlashlight, so the field already holds the new
            // state during that call.
            if (this.fragment.flashlightOn) {
                this.fragment.flashlightOn = false;
                this.fragment.setFlashlight(false);
            } else {
                this.fragment.flashlightOn = true;
                this.fragment.setFlashlight(true);
                // The fragment's alpha animation is cancelled only when the flashlight is switched
                // on.
                this.fragment.cancelAlphaAnimation();
            }
        }
    }
}
