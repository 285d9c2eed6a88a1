package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import app.db.entity.BackgroundPathEntity;
import app.db.entity.LogoPathEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface LogoDao {

    /**
     * Inserting an entity whose id already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    Object insertLogo(LogoPathEntity entity , Continuation<? super Unit> continuation);

    /**
     * These blocking calls run on the caller's thread.
     */
    @Transaction
    @Query("DELETE FROM logo_table WHERE id = :id")
    void deleteLogoById(int id);

    /**
     * Each LiveData re-queries whenever its table changes.
     */
    @Transaction
    @Query("SELECT * FROM logo_table ORDER BY timestamp DESC")
    LiveData<List<LogoPathEntity>> getAllLogos();

    @Transaction
    @Query("DELETE FROM background_table WHERE id = :id")
    void deleteBackgroundById(int id);

    @Transaction
    @Query("SELECT * FROM background_table ORDER BY timestamp DESC")
    LiveData<List<BackgroundPathEntity>> getAllBackgrounds();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    Object insertBackground(BackgroundPathEntity entity , Continuation<? super Unit> continuation);
}
