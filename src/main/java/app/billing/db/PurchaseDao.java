/*
 * Declares the Room queries for the premium_vip row.
 */
package app.billing.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO for {@link PremiumVip}.
 */
@Dao
public interface PurchaseDao {
    @Query("SELECT * FROM premium_vip")
    LiveData<List<PremiumVip>> getPremiumVips();

    /**
     * Since PremiumVip's id defaults to 1, REPLACE makes each insert overwrite that one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PremiumVip premiumVip);

    @Query("DELETE FROM premium_vip")
    void deleteAll();
}
