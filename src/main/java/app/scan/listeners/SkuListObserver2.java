/*
 * Pushes the SKU list from LiveData into the PRO screen's premium view; a null or empty list is
 * ignored, so the view keeps any list it already shows.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import java.util.List;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.PROActivity;
import qrcode.reader.ui.view.PremiumSkuView;

public final class SkuListObserver2<T> implements Observer {
    public final PROActivity activity;

    public SkuListObserver2(PROActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        List skuList = (List) o;
        if (skuList != null && !skuList.isEmpty()) {
            ((PremiumSkuView) activity.findCachedView(R.id.premiumSkuView)).setSkuDetailList(skuList);
        }
    }
}
