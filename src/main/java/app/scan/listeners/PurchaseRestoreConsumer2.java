/*
 * A shared RxJava consumer for queried purchases. It sets the persisted isVip flag to true if any
 * purchase has a non-empty purchase token, then logs the list with Timber. It never writes false,
 * and for a null or empty list it writes nothing.
 */
package app.scan.listeners;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import qrcode.reader.repository.local.LocalConfig;

public final class PurchaseRestoreConsumer2<T> implements io.reactivex.functions.Consumer {

    @Override
    public void accept(Object o) {
        List list = (List) o;

        boolean empty;
        // A null list and an empty list both skip the loop.
        if (list != null && !list.isEmpty()) {
            empty = false;
        } else {
            empty = true;
        }

        if (!empty) {
            Iterator iterator =  list.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                String value = purchase.getPurchaseToken();
                boolean blank = false;
                // Only null or length 0 counts as blank, so a token made of spaces still sets VIP.
                if (value == null || value.length() == 0) {
                    blank = true;
                }

                // Any purchase with a non-empty value unlocks VIP
                if (!blank) {
                    // The flag is written once for each qualifying purchase, and repeated writes
                    // only store true again.
                    LocalConfig.instance.saveBoolean("isVip", true);
                }
            }

        }

        final StringBuilder builder = new StringBuilder();
        builder.append("结果：：");
        builder.append(list);
        Object[] args = new Object[0];
        timber.log.Timber.d(builder.toString(), args);
    }

    public static final PurchaseRestoreConsumer2 INSTANCE;

    static {
        PurchaseRestoreConsumer2 consumer = new PurchaseRestoreConsumer2();
        INSTANCE = consumer;
    }
}
