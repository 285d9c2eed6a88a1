/*
 * When the background item list loads in CustomQrcodeActivity, resets backItems from getBackLogos.
 * The loaded items are inserted after its first two entries, and the transparent recycler view is
 * given backAdapter with the updated list.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.CustomQrcodeActivity;
import qrcode.reader.ui.view.HorizontalRecycleview;

public final class TransparentListObserver implements Observer<Object> {
    public final CustomQrcodeActivity activity;

    public TransparentListObserver(CustomQrcodeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onChanged( Object o ) {
        List it = (List) o;
        CustomQrcodeActivity target = this.activity;
        List backLogos = target.getBackLogos();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter( backLogos, "<set-?>" );
        // Each change starts again from getBackLogos rather than appending to the previous
        // backItems.
        target.backItems = backLogos;
        List currentBackLogos = this.activity.backItems;
        // A null backItems skips the insertion, but the adapter is still attached and receives
        // null.
        if (currentBackLogos != null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
            // The base list needs at least two entries, or addAll at index 2 throws
            // IndexOutOfBoundsException. Example: [a, b] plus loaded [x] gives [a, b, x].
            currentBackLogos.addAll(2, CollectionsKt.toMutableList(it));
        }

        HorizontalRecycleview recyclerView = (HorizontalRecycleview) this.activity._$_findCachedViewById(R.id.transparentRecyclerView);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "transparentRecyclerView");
        recyclerView.setAdapter( this.activity.backAdapter);
        this.activity.backAdapter.setNewInstance(this.activity.backItems);
    }
}
