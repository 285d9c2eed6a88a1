package app.scan.listeners;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Objects;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.ui.main.MainScanFragment;

public final class BillingObserver2<T> implements Observer {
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
        r.w.b.n_2.d(activity, "requireActivity()");
        Application application =  activity.getApplication();
        r.w.b.n_2.d(application, "requireActivity().application");
        BillingRepository repository =  companion.getInstance(application);

        // Without a ready billing client it is started first; otherwise the purchases are checked again
        if ( !repository.isBillingClientReady() ) {
            repository.initialize();
        } else {
            p.b.l_2 observable = repository.queryAllPurchases().c(PurchaseListMapper.INSTANCE);
            if ( observable != null ) {
                p.b.l_2 observable1 =  observable.f(p.b.t.a.a_2.a());
                p.b.x.g_2 restore =  PurchaseRestoreConsumer2.INSTANCE;
                p.b.x.g_2 clearVip =  ClearVipErrorConsumer.INSTANCE;
                observable1.g( restore, clearVip);
            }
        }

    }
}
