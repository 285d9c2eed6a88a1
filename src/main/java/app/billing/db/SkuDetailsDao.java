/*
 * Declares the Room queries for purchases cached in purchase_table.
 */
package app.billing.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Room DAO for the purchases cached in purchase_table ({@link CachedPurchase}).
 */
@Dao
public interface SkuDetailsDao {
    @Query("SELECT * FROM purchase_table")
    List<CachedPurchase> getPurchases();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Purchase... purchases);

    /**
     * Matches on the stored data column, so a purchase is removed only when its converted form
     * equals the stored text exactly.
     */
    @Query("DELETE FROM purchase_table WHERE data = :purchase")
    void delete(Purchase purchase);

    @Query("DELETE FROM purchase_table")
    void deleteAll();
}
