/*
 * LiveData observer for purchase results on the purchase screen. Status ordinal 1 always hides the
 * loading dialog, but it can grant VIP, log iap_ret_true and finish the activity only while
 * skuSelected is set. Ordinal 2 logs iap_ret_false and hides the dialog only while skuSelected is
 * set. Both branches clear skuSelected once they handle a result, so a later result without a new
 * selection is ignored. Any other ordinal does nothing.
 */
package app.scan.listeners;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.analytics.EventTracker;
import app.billing.PurchaseResult;
import app.billing.db.AugmentedSkuDetails;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.ActPROActivity;
import qrcode.reader.ui.view.PremiumSkuActView;

public final class PurchaseResultObserver<T> implements Observer {
    public final ActPROActivity activity;

    public PurchaseResultObserver(ActPROActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        PurchaseResult purchaseResult = (PurchaseResult) o;
        int i = purchaseResult.status.ordinal();
        if (i == 1) {
            this.activity.hideLoadingDialog();
            if (this.activity.skuSelected) {
                AugmentedSkuDetails currentSkuDetails = ((PremiumSkuActView) this.activity.findCachedView(R.id.premiumSkuView)).getCurrentSkuDetails();
                if (purchaseResult.purchase != null) {
                    // The result counts only when r.w.b.n_2.a returns true for the result's sku
                    // and the sku currently shown in premiumSkuView, which is passed as null when
                    // that view has no details.
                    if (r.w.b.n_2.a(purchaseResult.sku, currentSkuDetails != null ? currentSkuDetails.sku : null)) {
                        String purchaseValue = purchaseResult.purchase.a();
                        boolean empty = false;
                        if (purchaseValue == null || purchaseValue.length() == 0) {
                            empty = true;
                        }
                        // An empty string from purchase.a() skips granting VIP and finishing, but
                        // the value is still logged below.
                        if (!empty) {
                            LocalConfig.INSTANCE.saveBoolean("isVip", true);
                            EventTracker.logEvent$default(EventTracker.Companion, "iap_ret_true", this.activity.fromSource, purchaseResult.sku, null, null, 24);
                            this.activity.finish();
                        }
                        Log.e("", "结果：：" + purchaseResult.purchase.a());
                    }
                }
                this.activity.skuSelected = false;
            }
        } else if (i == 2 && this.activity.skuSelected) {
            EventTracker.logEvent$default(EventTracker.Companion, "iap_ret_false", this.activity.fromSource, purchaseResult.sku, null, null, 24);
            this.activity.hideLoadingDialog();
            this.activity.skuSelected = false;
        }
    }
}
