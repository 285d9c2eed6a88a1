/*
 * LiveData observer on the main activity. Each emitted list makes it fetch the BillingRepository
 * singleton and query all purchases. Results and errors are handed to PurchaseResultConsumer and
 * PurchaseErrorConsumer on the main thread.
 */
package app.scan.listeners;

import android.app.Application;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.ui.main.MainActivity;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.jvm.internal.Intrinsics;

public final class BillingStateObserver<T> implements Observer {
    public final MainActivity activity;

    public BillingStateObserver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object o) {
        List it = (List) o;
        MainActivity activity = this.activity;
        String tag = MainActivity.TAG;
        Objects.requireNonNull(activity);
        BillingRepository.Companion companion = BillingRepository.Companion;
        Application application = activity.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "this.application");
        BillingRepository instance = companion.getInstance(application);
        // If the billing client is not ready, this emission only starts initialization and skips
        // the query; the emitted list is never used.
        if (!instance.billingClientIsReady()) {
            instance.initialize();
            return;
        }
        // The query result is flat-mapped through EmptyPurchaseListMapper and observed on the main
        // thread, so both consumers may touch the activity's views.
        Observable purchases = instance.queryAllPurchases().flatMap(EmptyPurchaseListMapper.INSTANCE);
        if (purchases != null) {
            purchases.observeOn(AndroidSchedulers.mainThread()).subscribe(new PurchaseResultConsumer<>(activity), new PurchaseErrorConsumer<>(activity));
        }
    }
}
