/*
 * Immutable outcome of a purchase: its status, the SKU it concerns, and the purchase itself.
 * Status and SKU are null-checked at construction, but purchase may be null.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import qrcode.reader.billingrepo.PurchaseStatus;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseResult {
    public final PurchaseStatus status;
    public final String sku;
    public final Purchase purchase;
    public PurchaseResult(PurchaseStatus status, String sku, Purchase purchase){
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(sku, "sku");
        this.status = status;
        this.sku = sku;
        this.purchase = purchase;
    }

}
