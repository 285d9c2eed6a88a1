/*
 * Reacts to purchase results for the PRO screen. It acts only while the activity's skuChosen flag
 * is set and clears that flag after handling. A status with ordinal 1 hides the loading dialog.
 * When that purchase is for the SKU currently shown in the premium view and carries non-empty
 * original JSON, it also stores the VIP flag, logs iap_ret_true and finishes the activity. A
 * status with ordinal 2 logs iap_ret_false and hides the dialog; other statuses are ignored.
 */
package app.scan.listeners;

import android.util.Log;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.analytics.EventTracker;
import app.billing.PurchaseResult;
import app.billing.db.AugmentedSkuDetails;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.PROActivity;
import qrcode.reader.ui.view.PremiumSkuView;

public final class IapResultObserver<T> implements Observer<PurchaseResult> {
    public final PROActivity activity;

    public IapResultObserver(PROActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(PurchaseResult purchaseResult) {
        // Switching on ordinal ties these cases to the declaration order of the status enum;
        // reordering its constants changes which branch runs.
        switch (purchaseResult.status.ordinal()) {
            case 1:
                this.activity.hideLoadingDialog();
                if (this.activity.skuChosen) {
                    AugmentedSkuDetails curDetail = ((PremiumSkuView) this.activity.findCachedView(R.id.premiumSkuView)).getCurrentSkuDetails();
                    if (purchaseResult.purchase != null && Objects.equals(purchaseResult.sku, curDetail != null ? curDetail.sku : null)) {
                        String purchaseValue = purchaseResult.purchase.getOriginalJson();
                        if (purchaseValue != null && purchaseValue.length() != 0) {
                            LocalConfig.INSTANCE.saveBoolean("isVip", true);
                            EventTracker.logEvent("iap_ret_true", this.activity.source, purchaseResult.sku);
                            this.activity.finish();
                        }

                        Log.e("", "结果：：" + purchaseResult.purchase.getOriginalJson());
                    }

                    this.activity.skuChosen = false;

                }

                break;
            case 2:
                if (this.activity.skuChosen) {
                    EventTracker.logEvent("iap_ret_false", this.activity.source, purchaseResult.sku);
                    this.activity.hideLoadingDialog();
                    this.activity.skuChosen = false;
                }
                break;
            default:
                break;
        }

    }
}
