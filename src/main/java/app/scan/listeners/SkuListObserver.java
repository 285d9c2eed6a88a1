/*
 * Passes each non-empty SKU list from LiveData to the activity's premiumSkuView. A null or empty
 * update is skipped, so the view keeps the last list it received.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ActPROActivity;
import qrcode.reader.ui.view.PremiumSkuActView;

public final class SkuListObserver<T> implements Observer {
    public final ActPROActivity activity;

    public SkuListObserver(ActPROActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        List list = (List) o;
        boolean empty;
        if (list != null && !list.isEmpty()) {
            empty = false;
        } else {
            empty = true;
        }
        if (!empty) {
            ((PremiumSkuActView) this.activity.findCachedView(R.id.premiumSkuView)).setSkuDetailList(list);
        }
    }
}
