/*
 * Turns a loaded folder list into the data for FolderListActivity's adapter. The list is copied,
 * and unless notBelongAnyFolderCount is -1 an extra first entry is inserted. That entry is a
 * HistoryEntity carrying the remove-folder icon id, the no-folder label and the count as text. The
 * adapter receives the list only when it is not empty.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.FolderListActivity;

public final class FolderListObserver implements Observer<Object> {
    public final FolderListActivity activity;

    public FolderListObserver(FolderListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChanged( Object o) {
        List it = (List) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue( it, "it" );
        // The list is copied so the extra entry can be inserted without changing the observed
        // list.
        List folderList = CollectionsKt.toMutableList(it);

        // items refers to the same list as folderList, so the insertion below also appears in
        // folderList.
        List items = (List)folderList;

        Integer notBelongCount = this.activity.notBelongAnyFolderCount;
        // Unless the count is -1, a "no folder" entry is put first
        if ( notBelongCount == null || notBelongCount != -1 ) {

             // The icon id and the count are stored as strings, so a count of 5 becomes "5" and a
             // null count becomes the text "null".
             HistoryEntity noFolderEntry =  new HistoryEntity(0, null, null, null, System.currentTimeMillis(), null, null, String.valueOf(R.drawable.icon_remove_folder), this.activity.getString(R.string.no_folder), null, String.valueOf(this.activity.notBelongAnyFolderCount));
            ( items).add( 0, noFolderEntry );
        }

        // The extra entry makes the list non-empty, so this check skips the update only when the
        // count is -1 and no folders loaded.
        if (Boolean.valueOf(!items.isEmpty())) {
            this.activity.adapter.setNewInstance( folderList );
        }
    }
}
