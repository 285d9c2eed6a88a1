/*
 * Reacts to ad state changes on the debug screen by their ordinal position. The constant at
 * ordinal 5 only hides the loading dialog. Each constant at ordinal 4 increments the activity's
 * shared adMode counter. All other states, and null, are ignored.
 */
package app.scan.listeners;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import qrcode.reader.ui.main.AdsDebugActivity;
import qrcode.reader.viewmodels.AdViewModel;

public final class AdStateObserver<T> implements Observer {
    public final AdsDebugActivity debugActivity;

    public AdStateObserver(AdsDebugActivity adsDebugActivity) {
        this.debugActivity = adsDebugActivity;
    }

    @Override
    public void onChanged(Object o) {
        AdViewModel.AdState adState = (AdViewModel.AdState) o;
        if (adState != null) {
            int ordinal = adState.ordinal();
            if (ordinal != 4) {
                if (ordinal == 5) {
                    this.debugActivity.hideLoadingDialog();
                }
            } else {
                AdsDebugActivity activity = this.debugActivity;
                // When the incremented counter reaches 3, it is put back to 1, the dialog is
                // hidden and a short "Load Failed" toast appears. For example, starting from 1,
                // the second ordinal-4 event ends the attempt.
                if (++activity.adMode == 3) {
                    activity.adMode = 1;
                    activity.hideLoadingDialog();
                    Toast.makeText(this.debugActivity, "Load Failed", 0).show();
                }
            }
        }
    }
}
