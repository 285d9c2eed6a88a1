/*
 * Stores one store product as a Room row keyed by SKU, along with a flag saying whether it can be
 * bought now; the DAO filters rows by the type column. Equality and hashing cover all eight
 * fields, so two instances match only when every field matches.
 */
package app.billing.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.Intrinsics;

/**
 * Augmented SKU Details
 * <p>
 * Room entity holding SKU details together with a "canPurchase" flag.
 * The type column holds "inapp" or "subs".
 */
@Entity
public final class AugmentedSkuDetails {
    /**
     * Kept apart from the store's own details so the flag can be changed per SKU without touching
     * the product data.
     */
    public final boolean canPurchase;
    @PrimaryKey
    public final String sku;
    public final String type;
    public final String price;
    public final String title;
    public final String description;
    public final String originalJson;
    /**
     * Kept as text, so it is stored as given and not parsed or range-checked here.
     */
    public final String priceAmountMicros;

    public AugmentedSkuDetails(boolean canPurchase,
                               String sku,
                               String type,
                               String price,
                               String title,
                               String description,
                               String originalJson,
                               String priceAmountMicros) {
        // Only sku is null-checked, because it is the primary key; every other text field may be
        // null.
        Intrinsics.checkNotNullParameter(sku, "sku");
        this.canPurchase = canPurchase;
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
        this.priceAmountMicros = priceAmountMicros;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once without comparing fields.
        if (this != other) {
            if (other instanceof AugmentedSkuDetails) {
                AugmentedSkuDetails details = (AugmentedSkuDetails) other;
                // areEqual treats two nulls as equal, so rows with matching null fields still
                // count as equal.
                if (this.canPurchase != details.canPurchase || !Intrinsics.areEqual(this.sku, details.sku) || !Intrinsics.areEqual(this.type, details.type)
                        || !Intrinsics.areEqual(this.price, details.price) || !Intrinsics.areEqual(this.title, details.title)
                        || !Intrinsics.areEqual(this.description, details.description) || !Intrinsics.areEqual(this.originalJson, details.originalJson)
                        || !Intrinsics.areEqual(this.priceAmountMicros, details.priceAmountMicros)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The seed is 1 or 0 from the flag; each step multiplies by 31 and adds the next field's
        // hash, with null counting as 0. For canPurchase=true and sku "a" (hash 97), the value
        // after this line is 1*31+97 = 128. Overflow on later fields wraps around silently.
        int result = this.canPurchase ? 1 : 0;
        result = result * 31 + (this.sku != null ? this.sku.hashCode() : 0);
        result = result * 31 + (this.type != null ? this.type.hashCode() : 0);
        result = result * 31 + (this.price != null ? this.price.hashCode() : 0);
        result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
        result = result * 31 + (this.description != null ? this.description.hashCode() : 0);
        result = result * 31 + (this.originalJson != null ? this.originalJson.hashCode() : 0);
        result = result * 31 + (this.priceAmountMicros != null ? this.priceAmountMicros.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("AugmentedSkuDetails(canPurchase=").append(this.canPurchase).append(", sku=").append(this.sku).append(", type=")
                .append(this.type).append(", price=").append(this.price).append(", title=").append(this.title).append(", description=").append(this.description)
                .append(", originalJson=").append(this.originalJson).append(", priceAmountMicros=").append(this.priceAmountMicros).append(")").toString();
    }
}
