package app.billing.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.android.billingclient.api.Purchase;

/**
 * A purchase kept in purchase_table until its entitlement is granted or reset; data is stored
 * through {@link PurchaseConverter}.
 */
@Entity(tableName = "purchase_table")
public final class CachedPurchase {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public final Purchase data;

    public CachedPurchase(Purchase data) {
        this.data = data;
    }
}
