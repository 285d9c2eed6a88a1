/*
 * Declares Room reads that return SKU detail rows as LiveData, which emits again whenever the
 * table changes: all rows, or only the rows whose type is 'inapp' or 'subs'.
 */
package app.billing.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Room DAO for {@link AugmentedSkuDetails}.
 */
@Dao
public interface AugmentedSkuDetailsDao {
    /**
     * Rows whose type is neither value, including null, appear only in this list.
     */
    @Query("SELECT * FROM AugmentedSkuDetails")
    LiveData<List<AugmentedSkuDetails>> getAllDetails();

    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'")
    LiveData<List<AugmentedSkuDetails>> getInAppDetails();

    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'")
    LiveData<List<AugmentedSkuDetails>> getSubscriptions();

    @Transaction
    void setCanPurchase(String sku, boolean canPurchase);

    @Transaction
    SkuDetails transactSkuDetails(SkuDetails skuDetails);
}
