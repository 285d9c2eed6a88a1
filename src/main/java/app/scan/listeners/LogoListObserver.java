/*
 * When the logo list loads in CustomQrcodeActivity, rebuilds logoList and inserts the loaded logos
 * after its first two entries. The result is then shown in the logo recycler view through
 * logoAdapter.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.CustomQrcodeActivity;
import qrcode.reader.ui.view.HorizontalRecycleview;

public final class LogoListObserver implements Observer<Object> {
    public final CustomQrcodeActivity activity;

    public LogoListObserver(CustomQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged( Object o ) {
        List it = (List) o;
        CustomQrcodeActivity target = this.activity;
        List logoItems = target.getLogoItems();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter( logoItems, "<set-?>" );
        // Each change starts again from getLogoItems rather than from the previous logoList.
        target.logoList = logoItems;
        List logoList = this.activity.logoList;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
        // The loaded logos are inserted behind the first two entries
        logoList.addAll(2, CollectionsKt.toMutableList(it));
        HorizontalRecycleview recyclerView = (HorizontalRecycleview) this.activity._$_findCachedViewById(R.id.logoRecyclerView);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "logoRecyclerView");
        // The adapter is attached to the view before setNewInstance gives it the updated list.
        recyclerView.setAdapter( this.activity.logoAdapter);
        this.activity.logoAdapter.setNewInstance(this.activity.logoList);
    }
}
