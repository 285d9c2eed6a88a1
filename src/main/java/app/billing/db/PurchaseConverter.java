package app.billing.db;

import androidx.room.TypeConverter;

import com.android.billingclient.api.Purchase;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

/**
 * Room stores a purchase as one string: its original JSON and signature joined by "|".
 */
public final class PurchaseConverter {

    @TypeConverter
    public final String fromPurchase(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        return purchase.getOriginalJson() + "|" + purchase.getSignature();
    }

    // The signature holds no "|", so the last one splits the two parts.
    @TypeConverter
    public final Purchase toPurchase(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        int split = data.lastIndexOf('|');
        try {
            return new Purchase(data.substring(0, split), data.substring(split + 1));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a stored purchase: " + data, e);
        }
    }
}
