/*
 * Toggles the flashlight from the scan screen, but only when camera permission is granted; without
 * it the click does nothing.
 */
package app.scan.listeners;

import android.content.Context;
import android.view.View;

import com.huawei.hms.hmsscankit.RemoteView;

import qrcode.reader.route.ContactPermissionHelper;
import qrcode.reader.ui.main.MainScanFragment;

public final class LightToggleClickListener implements View.OnClickListener {
    public final MainScanFragment fragment;

    public LightToggleClickListener(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View it) {
        ContactPermissionHelper helper = ContactPermissionHelper.INSTANCE;
        Context argument0 = this.fragment.requireContext();
        if (helper.hasPermission(argument0, "android.permission.CAMERA")) {
            RemoteView remoteView = this.fragment.remoteView;
            boolean lightOn = false;
            // The light is turned on when there is no remote view or its light is off; only a view
            // whose light is on turns it off. Turning the light on also cancels the fragment's
            // alpha animation.
            if (remoteView == null || !remoteView.getLightStatus()) {
                lightOn = true;
            }
            if (lightOn) {
                this.fragment.lightOn = lightOn;
                this.fragment.setLightState(lightOn, true);
                this.fragment.cancelAlphaAnimation();
            } else {
                this.fragment.lightOn = lightOn;
                this.fragment.setLightState(lightOn, true);
            }

        }
    }
}
