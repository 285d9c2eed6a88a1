/*
 * Marks the user as VIP when any purchase in the emitted list has a non-empty purchase token, then
 * logs only the list size.
 */
package app.scan.listeners;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import qrcode.reader.repository.local.LocalConfig;

public final class PurchaseConsumer<T> implements io.reactivex.functions.Consumer {
    public static final PurchaseConsumer INSTANCE = new PurchaseConsumer();

    @Override
    public void accept(Object o) {
        List purchases = (List) o;
        if (purchases != null && !purchases.isEmpty()) {
            Iterator iterator = purchases.iterator();

            // The flag is only ever set to true here, never cleared, so a list with only empty
            // tokens leaves the stored value as it was; the save repeats for each matching
            // purchase.
            while (iterator.hasNext()) {
                String value = ((Purchase) iterator.next()).getPurchaseToken();
                if (value != null && value.length() != 0) {
                    LocalConfig.INSTANCE.saveBoolean("isVip", true);
                }
            }
        }
        // 只输出购买数量，不输出购买详情
        timber.log.Timber.d("结果：：" + (purchases != null ? purchases.size() : null), new Object[0]);
    }
}
