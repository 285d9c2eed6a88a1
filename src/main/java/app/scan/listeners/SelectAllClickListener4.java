/*
 * Toggles select-all in FolderDetailActivity. The adapter's selectAll call is driven by the
 * activity's selectAllPending flag, and the selected items are then counted. An open edit dialog
 * receives that count, the label switches to the opposite action, and the flag is flipped last so
 * the next click does the reverse.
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
import qrcode.reader.ui.main.DialogHistoryEditFragment;
import qrcode.reader.ui.main.FolderDetailActivity;

public final class SelectAllClickListener4 implements View.OnClickListener {
    public final FolderDetailActivity activity;

    public SelectAllClickListener4(FolderDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The flag's current value drives this click, and it is flipped only at the end of the
        // method.
        this.activity.adapter.selectAll(this.activity.selectAllPending);
        Iterable data = this.activity.adapter.getData();
        Collection selected = new ArrayList();
        Iterator iterator = data.iterator();

        // The count is taken from the adapter data after selectAll, so it reflects the new
        // selection. Example: five items, all selected, gives a count of 5.
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (((HistoryEntity)item).getSelected()) {
                selected.add(item);
            }
        }

        List selectedItems = CollectionsKt.toMutableList(selected);
        Fragment editDialog = this.activity.editDialog;
        // The open edit dialog shows how many entries are selected
        if (editDialog != null && editDialog != null && !editDialog.isHidden()) {
            editDialog = this.activity.editDialog;
            if (editDialog != null && !editDialog.isRemoving()) {
                DialogHistoryEditFragment dialog = this.activity.editDialog;
                if (dialog != null) {
                    dialog.updateButtonState(selectedItems.size());
                }
            }
        }

        TextView selectAllText;
        // When the flag was true the label becomes deselect_all, which matches the flag's next
        // value of false.
        if (this.activity.selectAllPending) {
            selectAllText = (TextView)this.activity.findCachedView(R.id.tvSelectAll);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(selectAllText, "tvSelectAll");
            selectAllText.setText((CharSequence)this.activity.getString(R.string.deselect_all));
        } else {
            selectAllText = (TextView)this.activity.findCachedView(R.id.tvSelectAll);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(selectAllText, "tvSelectAll");
            selectAllText.setText((CharSequence)this.activity.getString(R.string.select_all));
        }

        // XOR with true inverts the flag.
        this.activity.selectAllPending ^= true;
    }
}
