/*
 * Runs the scanner fragment's purchase check each time the observed list changes; the list's
 * contents are never read. It gets the application-wide billing repository from the fragment's
 * activity. If the billing client is not ready it only starts initialization, so no purchases are
 * queried on that call. Otherwise it queries all purchases and passes them through the shared
 * empty-purchase mapper. Results go to the shared purchase consumer on the main thread, and errors
 * go to the IAP error consumer.
 */
package app.scan.listeners;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.ui.main.ScannerFragment;

public final class BillingObserver implements Observer {
    public final ScannerFragment scannerFragment;

    public BillingObserver(ScannerFragment scannerFragment2) {
        this.scannerFragment = scannerFragment2;
    }

    @Override
    public void onChanged(Object o) {
        List list = (List) o;
        Fragment fragment = this.scannerFragment;
        String tag = ScannerFragment.TAG;
        BillingRepository.Companion companion = BillingRepository.Companion;
        Activity requireActivity = fragment.requireActivity();
        Application application = requireActivity.getApplication();
        BillingRepository instance = companion.getInstance(application);
        // The query runs only against a ready client. A later emission from the observed list is
        // what retries after initialization.
        if (!instance.billingClientIsReady()) {
            instance.initialize();
        } else {
            io.reactivex.Observable purchases = instance.queryAllPurchases().flatMap(EmptyPurchaseMapper.INSTANCE);
            if (purchases != null) {
                // observeOn moves delivery to the UI thread, so both consumers may touch views.
                purchases.observeOn(AndroidSchedulers.mainThread()).subscribe(PurchaseConsumer.INSTANCE, IapErrorConsumer.INSTANCE);
            }
        }
    }
}
