/*
 * Handles the billing library's reply to an acknowledgement request for one purchase and reports
 * it to the repository held with it. A response code of 0 (OK) posts an OK PurchaseResult carrying
 * the purchase's first SKU to the repository's status LiveData and then grants the entitlement.
 * Codes 1, 3 and 8 (user cancelled, billing unavailable, item not owned) reset the stored
 * entitlement instead. Any other code changes no state.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import kotlin.jvm.internal.Intrinsics;

import qrcode.reader.billingrepo.BillingRepository;
import qrcode.reader.billingrepo.PurchaseStatus;

public final class PurchaseAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Purchase purchase;
    public final BillingRepository repository;
    public PurchaseAcknowledgeListener(Purchase purchase, BillingRepository repository){
        this.purchase = purchase;
        this.repository = repository;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        switch (billingResult.getResponseCode()) {
            case 0: {
                // postValue lets this callback run off the main thread, and observers receive the
                // value later on the main thread. get(0) assumes the purchase lists at least one
                // SKU; with an empty list it throws IndexOutOfBoundsException before anything is
                // posted.
                repository.mutablePurchaseStatus.postValue(
                        new PurchaseResult(PurchaseStatus.OK, this.purchase.getSkus().get(0), this.purchase)
                );
                // Runs the entitlement update in a new coroutine.
                this.repository.disburseNonConsumableEntitlement(this.purchase);
                new StringBuilder("goumai jinmiao------ ").append(this.purchase).toString();
                break;
            }
            case 1:
            case 3:
            case 8: {
                // Reset the locally stored non-consumable entitlement for these response codes.
                this.repository.resetNonConsumableEntitlement(this.purchase);
                break;
            }
            default: {
                this.purchase.getSkus();
                break;
            }
        }
    }
}
