package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import kotlin.collections.CollectionsKt___CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.CustomQrcodeActivity;
import qrcode.reader.ui.view.HorizontalRecycleview;

public final class TransparentListObserver<T> implements Observer {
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
        r.w.b.n_2.e( backLogos, "<set-?>" );
        target.backLogos = backLogos;
        List currentBackLogos = this.activity.backLogos;
        if (currentBackLogos != null) {
            r.w.b.n_2.d(it, "it");
            currentBackLogos.addAll(2, CollectionsKt___CollectionsKt.toMutableList(it));
        }

        HorizontalRecycleview recyclerView = (HorizontalRecycleview) this.activity._$_findCachedViewById(R.id.transparentRecyclerView);
        r.w.b.n_2.d(recyclerView, "transparentRecyclerView");
        recyclerView.setAdapter( this.activity.transparentAdapter);
        this.activity.transparentAdapter.setNewInstance(this.activity.backLogos);
    }
}
