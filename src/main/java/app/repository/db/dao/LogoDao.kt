/*
 * Room access to two parallel tables, logo_table and background_table. Each has an insert that
 * replaces rows with the same key, a blocking delete by id, and a LiveData list, newest first,
 * that emits again when its table changes.
 */
package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;


import app.db.entity.BackgroundPathEntity;
import app.db.entity.LogoPathEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface LogoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun insertLogo(entity: LogoPathEntity)

    /**
     * Deleting an absent id changes nothing and raises no error.
     */
    @Transaction
    @Query("DELETE FROM logo_table WHERE id = :id")
    fun deleteLogoById(id: Int)

    @Transaction
    @Query("SELECT * FROM logo_table ORDER BY timestamp DESC")
    fun getAllLogos(): LiveData<List<LogoPathEntity>>

    @Transaction
    @Query("DELETE FROM background_table WHERE id = :id")
    fun deleteBackgroundById(id: Int)

    @Transaction
    @Query("SELECT * FROM background_table ORDER BY timestamp DESC")
    fun getAllBackgrounds(): LiveData<List<BackgroundPathEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun insertBackground(entity: BackgroundPathEntity)
}
