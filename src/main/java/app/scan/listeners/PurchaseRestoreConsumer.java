package app.scan.listeners;

import com.android.billingclient.api.Purchase;

import java.util.List;

import qrcode.reader.repository.local.LocalConfig;

public final class PurchaseRestoreConsumer<T> implements p.b.x.g_2 {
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
            for (Object item : purchaseList) {
                String purchaseValue = ((Purchase) item).a();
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
        z.a.a_2.c.c("结果：：" + purchaseList, new Object[0]);
    }
}
