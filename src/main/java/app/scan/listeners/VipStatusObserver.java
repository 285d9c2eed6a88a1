/*
 * Rechecks purchases through the application-wide BillingRepository on each LiveData change. If
 * the billing client is not ready, it only starts initialization and makes no query. Otherwise it
 * queries all purchases, turns an empty list into an error, and delivers the outcome on the main
 * thread to PurchaseRestoreConsumer or ResetVipErrorConsumer.
 */
package app.scan.listeners;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.Observer;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.ui.main.MainScannerFragment;

public final class VipStatusObserver<T> implements Observer {
    public final MainScannerFragment mainScannerFragment;

    public VipStatusObserver(MainScannerFragment mainScannerFragment) {
        this.mainScannerFragment = mainScannerFragment;
    }

    @Override
    public final void onChanged(Object o) {
        BillingRepository.Companion companion = BillingRepository.Companion;
        Activity requireActivity = this.mainScannerFragment.requireActivity();
        Application application = requireActivity.getApplication();
        BillingRepository bind = companion.getInstance(application);
        // The changed value itself is never read; any emission triggers the check.
        if (!bind.billingClientIsReady()) {
            bind.initialize();
        } else {
            io.reactivex.Observable queryAllPurchases = bind.queryAllPurchases().flatMap(EmptyPurchaseListMapperAlt.INSTANCE);
            if (queryAllPurchases != null) {
                queryAllPurchases.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(PurchaseRestoreConsumer.INSTANCE, ResetVipErrorConsumer.INSTANCE);
            }
        }
    }
}
