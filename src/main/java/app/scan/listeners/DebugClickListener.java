/*
 * Counts clicks down on the fragment's shared lastState counter and opens the debug screen once it
 * reaches zero or below.
 */
package app.scan.listeners;

import android.content.Intent;
import android.view.View;

import qrcode.reader.ui.DebugActivity;
import qrcode.reader.ui.main.MainSettingFragment;

public final class DebugClickListener implements View.OnClickListener {
    public final qrcode.reader.ui.main.MainSettingFragment fragment;

    public DebugClickListener(qrcode.reader.ui.main.MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        this.fragment.lastState--;
        // With lastState at 3, the third click opens the screen; later clicks keep decrementing
        // and open it again each time.
        if (this.fragment.lastState <= 0) {
            this.fragment.startActivity(new Intent(this.fragment.requireContext(), DebugActivity.class));
        }
    }
}
