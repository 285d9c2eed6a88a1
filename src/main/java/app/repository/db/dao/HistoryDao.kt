/*
 * Room queries over history. A row with a null folder_id stands alone, and rows that share a
 * folder_id form one folder. Reads return either plain rows or one representative row per folder
 * with its size in item_count. Updates return the number of rows changed.
 */
package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;


import kotlin.coroutines.Continuation;
import qrcode.reader.repository.db.entity.HistoryEntity;

@Dao
public interface HistoryDao {

    /**
     * REPLACE removes any row with the same key before inserting. The result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun insertHistory(history: HistoryEntity): Long

    /**
     * Default conflict handling applies, so a clashing key aborts the insert with an exception.
     */
    @Insert
    @Transaction
    fun insertHistories(histories: List<HistoryEntity>)

    /**
     * IN with a single value acts as equality. A null content matches no row, so the result is
     * null.
     */
    @Query("SELECT * FROM history WHERE text in (:content)")
    @Transaction
    suspend fun findByText(content: String?): HistoryEntity?

    @Query("SELECT * FROM history WHERE folder_id is null ORDER BY timestamp DESC")
    @Transaction
    fun getUnfolderedLive(): LiveData<List<HistoryEntity>>

    /**
     * One row per folder, its columns taken from one of the folder's rows. For example, three rows
     * in folder 7 give one row with item_count 3.
     */
    @Query("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id ORDER BY timestamp DESC")
    @Transaction
    fun getFolderSummaries(): List<HistoryEntity>

    /**
     * Standalone rows get item_count 1. Under DESC, SQLite puts null folder_id last, so folders
     * come first by id, then standalone rows newest first.
     */
    @Query("SELECT *,1 as 'item_count' FROM history WHERE folder_id is null " +
            "UNION " +
            "SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id " +
            "ORDER BY folder_id DESC ,timestamp DESC"
    )
    @Transaction
    fun getAllLive(): LiveData<List<HistoryEntity>>

    @Query("SELECT * FROM history WHERE folder_id in (:folderIds) and text is not null ORDER BY timestamp DESC")
    fun getByFolderIds(folderIds: List<Long>): List<HistoryEntity>

    /**
     * A null folderId matches nothing and gives an empty list.
     */
    @Query("SELECT * FROM history WHERE folder_id in (:folderId) and text is not null ORDER BY timestamp DESC")
    fun getByFolderId(folderId: Long?): List<HistoryEntity>

    /**
     * != also drops rows with a null folder_id, and a null argument makes every comparison
     * unknown, so no folders are returned.
     */
    @Query("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id != :folderId GROUP BY folder_id ORDER BY timestamp DESC,folder_id DESC")
    @Transaction
    fun getFolderSummariesExcluding(folderId: Long?): List<HistoryEntity>

    @Query("UPDATE history SET timestamp = :timestamp,folder_name = :folderName WHERE folder_id = :folderId")
    suspend fun updateTimestampByFolder(timestamp: Long?, folderId: Long?, folderName: String?): Int

    @Query("UPDATE history SET timestamp = :timestamp WHERE id = :id")
    suspend fun updateTimestampById(id: Int?, timestamp: Long?): Int

    @Transaction
    @Query("DELETE FROM history WHERE id = :id")
    fun deleteById(id: Int)

    @Transaction
    @Query("DELETE FROM history WHERE folder_id = :folderId")
    fun deleteByFolderId(folderId: Long)

    @Transaction
    @Query("DELETE FROM history WHERE folder_id in (:folderIds)")
    fun deleteByFolderIds(folderIds: List<Long>)

    @Transaction
    @Query("DELETE FROM history WHERE id in (:ids)")
    fun deleteByIds(ids: List<Int>)

    @Query("UPDATE history SET folder_id = :folderId,folder_name = :folderName WHERE id = :id")
    suspend fun updateFolder(id: Int?, folderId: Long?, folderName: String?): Int

    /**
     * Changes every row with exactly this text and returns the count.
     */
    @Query("UPDATE history SET product_name = :productName,product_image = :productImage WHERE text = :text")
    suspend fun updateProductByText(productName: String?, productImage: String?, text: String?): Int

    @Query("UPDATE history SET product_name = :productName WHERE text = :text")
    suspend fun updateProductNameByText(productName: String?, text: String?): Int
    @Query("UPDATE history SET product_image = :productImage WHERE text = :text")
    suspend fun updateProductImageByText(productImage: String?, text: String?): Int
}
