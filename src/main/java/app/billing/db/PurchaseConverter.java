package app.billing.db;

import androidx.room.TypeConverter;

import com.android.billingclient.api.Purchase;

import r.w.b.n_2;

/**
 * Room stores a purchase as one string: a and b joined by "|".
 */
public final class PurchaseConverter {

    @TypeConverter
    public final String fromPurchase(Purchase purchase) {
        n_2.e(purchase, "purchase");
        return purchase.a + "|" + purchase.b;
    }
}
