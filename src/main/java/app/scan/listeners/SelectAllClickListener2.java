/*
 * Toggles select-all in the my-codes list. It applies the fragment's allSelected flag to every
 * adapter item and refreshes the list. It counts the selected items for the edit dialog's button
 * state and sets the label to match. Then it flips the flag.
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
import qrcode.reader.repository.db.entity.CreateEntity;
import qrcode.reader.ui.main.CreateHistoryAdapter;
import qrcode.reader.ui.main.DialogHistoryEditFragment;
import qrcode.reader.ui.main.MainMyCodesFragment;

public final class SelectAllClickListener2 implements View.OnClickListener {
    public final MainMyCodesFragment myCodesFragment;

    public SelectAllClickListener2(MainMyCodesFragment mainMyCodesFragment) {
        this.myCodesFragment = mainMyCodesFragment;
    }

    @Override
    public final void onClick(View view) {
        MainMyCodesFragment fragment = this.myCodesFragment;
        CreateHistoryAdapter historyAdapter = fragment.historyAdapter;
        // The flag holds the value this click applies, not the current state. If it is true, every
        // item becomes selected.
        boolean allSelected = fragment.allSelected;
        if (historyAdapter.getData() != null) {
            Iterator<CreateEntity> iterator = historyAdapter.getData().iterator();
            while (iterator.hasNext()) {
                // Only the flag is applied, so any mix of selections made earlier by hand is
                // overwritten.
                iterator.next().setSelected(allSelected);
            }
        }
        historyAdapter.notifyDataSetChanged();
        Iterable<CreateEntity> data = this.myCodesFragment.historyAdapter.getData();
        Collection<CreateEntity> selectedItems = new ArrayList<>();
        for (CreateEntity entity : data) {
            if (entity.getSelected()) {
                selectedItems.add(entity);
            }
        }
        // The count is rebuilt from the data rather than taken from the flag. With a null data
        // list the loop above is skipped, but this loop would iterate null.
        List<CreateEntity> it = CollectionsKt.toMutableList(selectedItems);
        Fragment selectDialog = this.myCodesFragment.selectDialog;
        // The button count is sent only while the dialog exists, is not hidden and is not being
        // removed, so a dialog on its way out is not updated.
        if (selectDialog != null && selectDialog != null && !selectDialog.isHidden()) {
            Fragment selectDialog2 = this.myCodesFragment.selectDialog;
            if (selectDialog2 != null && !selectDialog2.isRemoving()) {
                DialogHistoryEditFragment selectDialog3 = this.myCodesFragment.selectDialog;
                if (selectDialog3 != null) {
                    selectDialog3.updateButtonState(it.size());
                }
            }
        }
        MainMyCodesFragment fragment2 = this.myCodesFragment;
        // After selecting everything, the label offers "deselect all"; after clearing, it offers
        // "select all".
        if (fragment2.allSelected) {
            TextView textView = (TextView) fragment2.findCachedView(R.id.tvSelectAll);
            textView.setText(this.myCodesFragment.getString(R.string.deselect_all));
        } else {
            TextView textView2 = (TextView) fragment2.findCachedView(R.id.tvSelectAll);
            textView2.setText(this.myCodesFragment.getString(R.string.select_all));
        }
        // Flipping last prepares the next click. For example, true selects all and the next click,
        // now false, clears all.
        this.myCodesFragment.allSelected ^= true;
    }
}
