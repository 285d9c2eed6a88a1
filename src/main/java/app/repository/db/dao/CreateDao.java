package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import kotlin.coroutines.Continuation;

import qrcode.reader.repository.db.entity.CreateEntity;
import qrcode.reader.repository.model.QRCodeType;

@Dao
public interface CreateDao {
    /**
     * Conflict strategy 1 makes this INSERT OR REPLACE; the result is the row id.
     */
    @Insert(onConflict = 1)
    @Transaction
    Object insert(CreateEntity createEntity, Continuation<? super Long> continuation);

    /**
     * Newest first; the LiveData re-queries whenever createTable changes.
     */
    @Query("SELECT * FROM createTable ORDER BY timestamp DESC")
    @Transaction
    LiveData<List<CreateEntity>> loadAll();

    @Query("DELETE FROM createTable WHERE id = :id")
    @Transaction
    void deleteById(int id);

    @Query("DELETE FROM createTable WHERE id in (:ids)")
    @Transaction
    void deleteByIds(List<Integer> ids);

    /**
     * Leaves code and phoneNumber untouched; returns the number of updated rows.
     */
    @Query("UPDATE createTable SET text = :text, timestamp = :timestamp, type = :type WHERE id = :id")
    Object updateTextTypeById(Integer id, String text, Long timestamp, QRCodeType type, Continuation<? super Integer> continuation);

    @Query("UPDATE createTable SET text = :text,code = :code,phoneNumber = :phoneNumber, timestamp = :timestamp, type = :type WHERE id = :id")
    Object updateAll(Integer id, String text, String code, String phoneNumber, Long timestamp, QRCodeType type, Continuation<? super Integer> continuation);
}
