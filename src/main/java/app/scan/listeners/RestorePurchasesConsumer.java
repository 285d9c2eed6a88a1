/*
 * The result handler for a purchase restore in PROActivity. It hides the loading dialog first. For
 * a non-empty list it sets isVip to true for each purchase whose original JSON is non-empty, shows
 * a success toast and finishes the activity. A null or empty list writes nothing and leaves the
 * activity open, and the list is logged with Timber in both cases.
 */
package app.scan.listeners;

import timber.log.Timber;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.PROActivity;

public final class RestorePurchasesConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public final PROActivity activity;

    public RestorePurchasesConsumer( PROActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void accept( Object o) {
        List list = (List) o;
        this.activity.hideLoadingDialog();
        boolean empty;
        if ( list != null && !list.isEmpty() ) {
            empty = false;
        } else {
            empty = true;
        }

        if (!empty) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                // This checks the purchase's original JSON, where PurchaseRestoreConsumer2 checks
                // the purchase token.
                String value = purchase.getOriginalJson();
                boolean blank;
                if (value != null && value.length() != 0) {
                    blank = false;
                } else {
                    blank = true;
                }

                // Any purchase with a non-empty value unlocks VIP
                if (!blank) {
                    LocalConfig.instance.saveBoolean("isVip", true);
                }
            }
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast toast =  Toast.makeText(this.activity, R.string.restore_succeed, 0);
            toast.show();
            // The activity is finished before the log line below runs.
            this.activity.finish();
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("结果：：");
        builder.append(list);
        Object[] args = new Object[0];
        Timber.d(builder.toString());
    }
}
