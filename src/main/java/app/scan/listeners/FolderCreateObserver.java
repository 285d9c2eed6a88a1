/*
 * Observes the result of creating a folder in FolderListActivity. For any result other than -1 it
 * logs a success event and reloads the folder list that fits the activity's mode.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import app.analytics.EventTracker;
import qrcode.reader.ui.main.FolderListActivity;

public final class FolderCreateObserver implements Observer<Object> {
    public final FolderListActivity activity;

    public FolderCreateObserver(FolderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged( Object o) {

        Long longValue = (Long) o;
        // -1 means the folder was not created
        if (longValue == null || longValue != -1L) {
            EventTracker.instance.logCreateFolderSucceed("list", "create");

            Integer notBelongCount = this.activity.notBelongAnyFolderCount;
            // A count of -1 loads folders with non-empty names. Any other count, including null,
            // loads all folders except the activity's folderId.
            if (notBelongCount != null && notBelongCount == -1) {
                this.activity.getViewModel().getNameNotEmptyFolderList();
            } else {
                this.activity.getViewModel().getExceptSelfFolderList(this.activity.folderId);
            }

        }
    }
}
