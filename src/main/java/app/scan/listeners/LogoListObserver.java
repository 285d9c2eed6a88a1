package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt___CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.CustomQrcodeActivity;
import qrcode.reader.ui.view.HorizontalRecycleview;

public final class LogoListObserver<T> implements Observer {
    public final CustomQrcodeActivity activity;

    public LogoListObserver(CustomQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged( Object o ) {
        List it = (List) o;
        CustomQrcodeActivity target = this.activity;
        List logoItems = target.getLogoItems();
        r.w.b.n_2.e( logoItems, "<set-?>" );
        target.logoList = logoItems;
        List logoList = this.activity.logoList;
        r.w.b.n_2.d(it, "it");
        // The loaded logos are inserted behind the first two entries
        logoList.addAll(2, CollectionsKt___CollectionsKt.toMutableList(it));
        HorizontalRecycleview recyclerView = (HorizontalRecycleview) this.activity._$_findCachedViewById(R.id.logoRecyclerView);
        r.w.b.n_2.d(recyclerView, "logoRecyclerView");
        recyclerView.setAdapter( this.activity.logoAdapter);
        this.activity.logoAdapter.setNewInstance(this.activity.logoList);
    }
}
