package app.billing;

import com.android.billingclient.api.Purchase;

import j.c.a.a.i_2;

import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt;

import kotlinx.coroutines.CoroutineDispatcher;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.billingrepo.BillingRepository$disburseNonConsumableEntitlement$1;
import qrcode.reader.billingrepo.BillingRepository$resetNonConsumableEntitlement$1;
import qrcode.reader.billingrepo.PurchaseStatus;

import r.t.e;
import r.w.b.Intrinsics;

import s.a.i1;
import s.a.m0;
import s.a.v_2;

/**
 * Handles the result reported for one purchase. Case 0 posts OK and grants the entitlement, cases
 * 1, 3 and 8 reset it, and any other value changes nothing.
 */
public final class PurchaseAcknowledgeListener implements j.c.a.a.b {
    public final Purchase purchase;
    public final BillingRepository repository;
    public PurchaseAcknowledgeListener(Purchase purchase, BillingRepository repository){
        this.purchase = purchase;
        this.repository = repository;
    }

    @Override
    public final void a(i_2 billingResult) {
        Intrinsics.e(billingResult, "billingResult");
        switch (billingResult.a) {
            case 0: {
                // postValue hands the status to the main thread. Observers may therefore see it
                // after the coroutine below has already started.
                repository.mutablePurchaseStatus.postValue(
                        new PurchaseResult(PurchaseStatus.OK, this.purchase.getSku(), this.purchase)
                );
                // Runs the entitlement update in a new coroutine.
                v_2 job = TypeUtilsKt.d(null, 1, null);
                CoroutineDispatcher dispatcher = m0.c;
                TypeUtilsKt.l0(TypeUtilsKt.c(e.a_2.a_3.d((i1) job, dispatcher)), null, null,
                        new BillingRepository$disburseNonConsumableEntitlement$1(this.repository, this.purchase, null), 3, null);
                new StringBuilder("goumai jinmiao------ ").append(this.purchase).toString();
                break;
            }
            case 1:
            case 3:
            case 8: {
                // Reset the locally stored non-consumable entitlement for these response codes.
                v_2 job = TypeUtilsKt.d(null, 1, null);
                CoroutineDispatcher dispatcher = m0.c;
                TypeUtilsKt.l0(TypeUtilsKt.c(e.a_2.a_3.d((i1) job, dispatcher)), null, null,
                        new BillingRepository$resetNonConsumableEntitlement$1(this.repository, this.purchase, null), 3, null);
                break;
            }
            // Any other value neither grants nor resets the entitlement, so the stored state stays
            // as it was.
            default: {
                this.purchase.getSku();
                break;
            }
        }
    }
}
