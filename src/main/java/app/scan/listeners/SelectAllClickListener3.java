/*
 * Toggles select-all in the batch scan list. It applies the activity's selectAllNext flag to every
 * adapter item and counts the items now selected to refresh the edit dialog's buttons. It then
 * sets the label to the opposite action and flips the flag for the next click.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.BatchScanListActivity;
import qrcode.reader.ui.main.DialogHistoryEditFragment;

public final class SelectAllClickListener3 implements View.OnClickListener {
    public final BatchScanListActivity activity;

    public SelectAllClickListener3(BatchScanListActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View it) {
        this.activity.adapter.selectAll(this.activity.selectAllNext);
        // The selection is read back from the adapter data rather than assumed from the flag, so
        // the count passed to the dialog matches what the adapter actually marked.
        Iterable data = this.activity.adapter.getData();
        Collection selected = new ArrayList();
        Iterator iterator = data.iterator();

        Object element;
        HistoryEntity entity;
        while (iterator.hasNext()) {
            element = iterator.next();
            entity = (HistoryEntity) element;
            if (entity.getSelected()) {
                selected.add(element);
            }
        }

        List selectedList = CollectionsKt.toMutableList(selected);
        DialogHistoryEditFragment editDialog = this.activity.editDialog;
        // The dialog is updated only when it exists, is not hidden and is not being removed, so a
        // closing dialog is not asked to update its buttons.
        if (editDialog != null && !editDialog.isHidden()) {
            Fragment dialogFragment = this.activity.editDialog;
            if (dialogFragment != null && !dialogFragment.isRemoving()) {
                editDialog = this.activity.editDialog;
                if (editDialog != null) {
                    editDialog.updateButtonState(selectedList.size());
                }
            }
        }

        TextView selectAllView;
        // Example: with selectAllNext true, all rows are selected, the label reads deselect all,
        // and the flag becomes false so the next click clears the selection.
        if (this.activity.selectAllNext) {

            selectAllView = (TextView) this.activity.findCachedView(R.id.tvSelectAll);
            selectAllView.setText(this.activity.getString(R.string.deselect_all));

        } else {
            selectAllView = (TextView) this.activity.findCachedView(R.id.tvSelectAll);
            selectAllView.setText(this.activity.getString(R.string.select_all));
        }

        this.activity.selectAllNext = !this.activity.selectAllNext;
    }
}
