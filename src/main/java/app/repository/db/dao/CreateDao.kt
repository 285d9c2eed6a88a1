/*
 * Room access to createTable. Inserts return the new row id, loadAll is a LiveData of all rows,
 * newest first, that emits again after each change, and the two update queries return how many
 * rows they changed.
 */
package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;


import kotlin.coroutines.Continuation;

import qrcode.reader.repository.db.entity.CreateEntity;
import qrcode.reader.repository.model.QRCodeType;

@Dao
public interface CreateDao {
    @Insert(onConflict = 1)
    @Transaction
    suspend fun insert(createEntity: CreateEntity): Long

    @Query("SELECT * FROM createTable ORDER BY timestamp DESC")
    @Transaction
    fun loadAll(): LiveData<List<CreateEntity>>

    @Query("DELETE FROM createTable WHERE id = :id")
    @Transaction
    fun deleteById(id: Int)

    @Query("DELETE FROM createTable WHERE id in (:ids)")
    @Transaction
    fun deleteByIds(ids: List<Int>)

    /**
     * code and phoneNumber are left as they are; updateAll overwrites them too. A null id matches
     * no row, because = NULL is never true in SQL, so the result is 0.
     */
    @Query("UPDATE createTable SET text = :text, timestamp = :timestamp, type = :type WHERE id = :id")
    suspend fun updateTextTypeById(id: Int?, text: String?, timestamp: Long?, type: QRCodeType?): Int

    @Query("UPDATE createTable SET text = :text,code = :code,phoneNumber = :phoneNumber, timestamp = :timestamp, type = :type WHERE id = :id")
    suspend fun updateAll(id: Int?, text: String?, code: String?, phoneNumber: String?, timestamp: Long?, type: QRCodeType?): Int
}
