package app.splash;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import p.b.x.g_2;

import qrcode.reader.repository.local.LocalConfig;

import z.a.a_2;

public final class PurchaseListConsumer<T> implements g_2 {
    public static final PurchaseListConsumer instance = new PurchaseListConsumer();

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
                String str = ((Purchase) it.next()).a();
                if (!(str == null || str.length() == 0)) {
                    LocalConfig.instance.saveBoolean("isVip", true);
                }
            }
        }
        sb.append("结果：：");
        sb.append(list);
        a_2.c.c(sb.toString(), new Object[0]);

    }
}
