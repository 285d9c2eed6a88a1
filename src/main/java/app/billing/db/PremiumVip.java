package app.billing.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The premium entitlement: one row (id 1) telling whether the VIP sku is purchased (1) or not (0).
 */
@Entity(tableName = "premium_vip")
public final class PremiumVip {
    public final String sku;
    public final int purchased;
    @PrimaryKey
    public int id = 1;

    public PremiumVip(String sku, int purchased) {
        this.sku = sku;
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased == 1;
    }

    @Override
    public String toString() {
        return "PremiumVip(sku=" + sku + ", purchased=" + purchased + ", id=" + id + ")";
    }
}
