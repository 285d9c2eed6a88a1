/*
 * On each change, makes sure the billing client is started, or, once it is ready, queries all
 * purchases and delivers them on the main thread.
 */
package app.splash

import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import io.reactivex.android.schedulers.AndroidSchedulers
import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.ui.SplashActivity
import logging.core.Logger

class SplashObserver(
    private val activity: SplashActivity,
    private val counter: Ref.IntRef
) : Observer<Any> {
    override fun onChanged(o: Any?) {
        Logger.Logger.log(SplashActivity.TAG + "jianting::" + counter.element)
        // The observed value is ignored; a call made before the client is ready only starts it,
        // and a call made after it is ready runs the purchase query.
        val repository = BillingRepository.getInstance(activity.application)

        // If Billing library is ready, query all purchases
        if (!repository.billingClientIsReady()) {
            repository.initialize()
        } else {
            repository.queryAllPurchases()
                .flatMap(PurchaseListMapper.instance)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    PurchaseListConsumer.instance,
                    PurchaseErrorConsumer.instance
                )
        }
    }
}
