/*
 * Marks the user as VIP when any purchase in the list carries non-empty original JSON, then logs
 * the list. It only ever sets isVip to true. A null or empty list, or purchases without JSON,
 * leave the stored flag as it was.
 */
package app.splash;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Consumer;

import qrcode.reader.repository.local.LocalConfig;

import timber.log.Timber;

public final class PurchaseListConsumer<T> implements Consumer<Object> {
    public static final PurchaseListConsumer<Object> instance = new PurchaseListConsumer();

    @Override
    public final void accept(Object value) {
        List list = (List) value;
        StringBuilder sb = new StringBuilder();
        boolean isEmpty = false;
        if (list == null || list.isEmpty()) {
            isEmpty = true;
        }
        if (!isEmpty) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String str = ((Purchase) it.next()).getOriginalJson();
                // One purchase with JSON is enough; later ones just save the same value again.
                if (!(str == null || str.length() == 0)) {
                    LocalConfig.instance.saveBoolean("isVip", true);
                }
            }
        }
        sb.append("结果：：");
        sb.append(list);
        Timber.d(sb.toString());

    }
}
