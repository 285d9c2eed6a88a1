/*
 * Room access to custom_qrcode rows keyed by a Long id: insert, lookup by id, and replacing a
 * row's colours and images in place.
 */
package app.repository.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import qrcode.reader.repository.db.entity.CustomQRCodeEntity;

@Dao
public interface CustomQRCodeDao {
    @Insert(onConflict = 1)
    @Transaction
    suspend fun insert(customQRCodeEntity: CustomQRCodeEntity)

    /**
     * A blocking call. It returns null when no row has this id.
     */
    @Query("SELECT * FROM custom_qrcode WHERE id = :id")
    @Transaction
    fun findById(id: Long): CustomQRCodeEntity?

    @Query("UPDATE custom_qrcode SET frontColor = :frontColor,backColor = :backColor,logoImage = :logoImage,backImage = :backImage WHERE id = :id")
    suspend fun updateColorsById(id: Long, frontColor: Int?, backColor: Int?, logoImage: String?, backImage: String?): Int
}
