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
        r.w.b.n_2.d(requireActivity, "requireActivity()");
        Application application = requireActivity.getApplication();
        r.w.b.n_2.d(application, "requireActivity().application");
        BillingRepository bind = companion.getInstance(application);
        if (!bind.isBillingClientReady()) {
            bind.initialize();
        } else {
            p.b.l_2 queryAllPurchases = bind.queryAllPurchases().c(EmptyPurchaseListMapperAlt.INSTANCE);
            if (queryAllPurchases != null) {
                queryAllPurchases.f(p.b.t.a.a_2.a()).g(PurchaseRestoreConsumer.INSTANCE, ResetVipErrorConsumer.INSTANCE);
            }
        }
    }
}
