/*
 * Reacts to a LiveData change on the main scan fragment by checking purchase state through the
 * BillingRepository for the application. If the billing client is not ready, the repository is
 * initialised. Otherwise all purchases are queried and PurchaseListMapper turns an empty list into
 * an error. On the main thread, PurchaseRestoreConsumer2 then handles the result and
 * ClearVipErrorConsumer handles any error.
 */
package app.scan.listeners;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.ui.main.MainScanFragment;

public final class BillingObserver2 implements Observer {
    public final  MainScanFragment fragment;

    public BillingObserver2(MainScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged( Object o) {
        List list = (List) o;
        Fragment target = this.fragment;
        String tag = MainScanFragment.TAG;
        Objects.requireNonNull(target);

        BillingRepository.Companion companion =  BillingRepository.Companion;
        Activity activity =  target.requireActivity();
        Application application =  activity.getApplication();
        // The repository is looked up with the application, not with the fragment or the activity.
        BillingRepository repository =  companion.getInstance(application);

        // Without a ready billing client it is started first; otherwise the purchases are checked again
        if ( !repository.billingClientIsReady() ) {
            repository.initialize();
        } else {
            io.reactivex.Observable observable = repository.queryAllPurchases().flatMap(PurchaseListMapper.INSTANCE);
            if ( observable != null ) {
                io.reactivex.Observable observable1 =  observable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                io.reactivex.functions.Consumer restore =  PurchaseRestoreConsumer2.INSTANCE;
                io.reactivex.functions.Consumer clearVip =  ClearVipErrorConsumer.INSTANCE;
                // Every error goes to clearVip, including the error for an empty purchase list, so
                // having no purchases revokes VIP.
                observable1.subscribe( restore, clearVip);
            }
        }

    }
}
