/*
 * Restores the VIP flag from a list of Billing Library purchases. Any non-empty list sets isVip to
 * true in LocalConfig, while a null or empty list leaves the stored flag unchanged. The list is
 * logged either way.
 */
package app.scan.listeners;

import com.android.billingclient.api.Purchase;

import java.util.List;

import qrcode.reader.repository.local.LocalConfig;

public final class PurchaseRestoreConsumer<T> implements io.reactivex.functions.Consumer {
    public static final PurchaseRestoreConsumer INSTANCE = new PurchaseRestoreConsumer();

    public PurchaseRestoreConsumer() {
    }

    @Override
    public final void accept(Object o) {
        List purchaseList = (List) o;
        boolean empty;
        boolean noValue;
        if (purchaseList == null || purchaseList.isEmpty()) {
            empty = true;
        } else {
            empty = false;
        }
        if (!empty) {
            // Each purchase with a non-empty token writes true, and the write after the loop also
            // sets true for any non-empty list, whatever the tokens hold.
            for (Object item : purchaseList) {
                String purchaseValue = ((Purchase) item).getPurchaseToken();
                if (purchaseValue == null || purchaseValue.length() == 0) {
                    noValue = true;
                } else {
                    noValue = false;
                }
                if (!noValue) {
                    LocalConfig.INSTANCE.saveBoolean("isVip", true);
                }
            }
            LocalConfig.INSTANCE.saveBoolean("isVip", true);
        }
        timber.log.Timber.d("结果：：" + purchaseList, new Object[0]);
    }
}
