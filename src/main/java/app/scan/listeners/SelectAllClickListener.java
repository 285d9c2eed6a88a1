/*
 * Toggles select-all in the history list. Each click writes the fragment's current selectAll value
 * into every entry, refreshes the adapter, and recounts the selected entries for the edit dialog's
 * buttons. It then sets the label and finally flips selectAll, so the flag always describes what
 * the next click will do.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.DialogHistoryEditFragment;
import qrcode.reader.ui.main.HistoryAndFolderAdapter;
import qrcode.reader.ui.main.MainHistoryFragment;

public final class SelectAllClickListener implements View.OnClickListener {
    public final MainHistoryFragment historyFragment;

    public SelectAllClickListener(MainHistoryFragment mainHistoryFragment) {
        this.historyFragment = mainHistoryFragment;
    }

    @Override
    public final void onClick(View view) {
        HistoryAndFolderAdapter iAdapter = this.historyFragment.adapter;
        boolean selectAll = this.historyFragment.selectAll;
        // Entries take the flag's value before it is flipped, so with selectAll true every entry
        // becomes selected and the label changes to deselect_all.
        if (iAdapter.getData() != null) {
            for (HistoryEntity selected : iAdapter.getData()) {
                selected.setSelected(selectAll);
            }
        }
        iAdapter.notifyDataSetChanged();
        // The count is rebuilt from the adapter after the update, so it equals all entries when
        // selecting and 0 when deselecting; for example, 7 entries give 7, then 0.
        Iterable<HistoryEntity> data = this.historyFragment.adapter.getData();
        Collection arrayList = new ArrayList();
        for (Object next : data) {
            if (((HistoryEntity) next).getSelected()) {
                arrayList.add(next);
            }
        }
        List selectedItems = CollectionsKt.toMutableList(arrayList);
        Fragment editDialog = this.historyFragment.editDialog;
        // The dialog's buttons are updated only while the dialog exists, is not hidden and is not
        // being removed.
        if (editDialog != null && !editDialog.isHidden()) {
            Fragment editDialog2 = this.historyFragment.editDialog;
            if (editDialog2 != null && !editDialog2.isRemoving()) {
                DialogHistoryEditFragment dialog = this.historyFragment.editDialog;
                if (dialog != null) {
                    dialog.updateButtonState(selectedItems.size());
                }
            }
        }
        // The label is chosen from the flag as it stood on this click, before the flip below.
        if (this.historyFragment.selectAll) {
            TextView textView = (TextView) this.historyFragment.findCachedView(R.id.tvSelectAll);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "tvSelectAll");
            textView.setText(this.historyFragment.getString(R.string.deselect_all));
        } else {
            TextView textView2 = (TextView) this.historyFragment.findCachedView(R.id.tvSelectAll);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView2, "tvSelectAll");
            textView2.setText(this.historyFragment.getString(R.string.select_all));
        }
        MainHistoryFragment fragment = this.historyFragment;
        boolean toggled;
        if (!fragment.selectAll) {
            toggled = true;
        } else {
            toggled = false;
        }
        fragment.selectAll = toggled;
    }
}
