package app.splash

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import p.b.t.a.a_2
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.ui.SplashActivity
import z.a.Logger

class SplashObserver(
    private val activity: SplashActivity,
    private val counter: Ref.IntRef
) : Observer<Any> {
    /**
     * Each change of the observed value starts the billing client if it is not ready, or
     * re-queries all purchases once it is; the value itself is ignored.
     */
    override fun onChanged(o: Any?) {
        Logger.Logger.log(SplashActivity.TAG + "jianting::" + counter.element)
        val repository = BillingRepository.getInstance(activity.application)

        // If Billing library is ready, query all purchases
        if (!repository.isBillingClientReady) {
            repository.initialize()
        } else {
            repository.queryAllPurchases()
                .c(PurchaseListMapper.instance)
                ?.f(a_2.a())
                ?.g(
                    PurchaseListConsumer.instance,
                    PurchaseErrorConsumer.instance
                )
        }
    }
}
