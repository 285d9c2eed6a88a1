package app.repository.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import kotlin.coroutines.Continuation;
import qrcode.reader.repository.db.entity.HistoryEntity;

@Dao
public interface HistoryDao {

    /**
     * REPLACE deletes any row whose key conflicts before inserting, so re-saving an existing
     * entity overwrites it. The result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    Object insertHistory(HistoryEntity history, Continuation<? super Long> continuation);

    /**
     * Default conflict strategy aborts, so one conflicting entity fails the whole list inside the
     * transaction.
     */
    @Insert
    @Transaction
    void insertHistories(List<HistoryEntity> histories);

    /**
     * With a single bound value, IN acts as equality. If several rows share the text, only one of
     * them is returned.
     */
    @Query("SELECT * FROM history WHERE text in (:content)")
    @Transaction
    Object findByText(String content, Continuation<? super HistoryEntity> continuation);

    @Query("SELECT * FROM history WHERE folder_id is null ORDER BY timestamp DESC")
    @Transaction
    LiveData<List<HistoryEntity>> getUnfolderedLive();

    /**
     * Columns other than item_count come from one row of each folder group, picked by SQLite, so
     * the sort uses that row's timestamp.
     */
    @Query("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id ORDER BY timestamp DESC")
    @Transaction
    List<HistoryEntity> getFolderSummaries();

    /**
     * Unfoldered rows each count as 1, and UNION drops exact duplicate rows. SQLite sorts NULL
     * lowest, so folder_id DESC puts unfoldered rows after all folders.
     */
    @Query("SELECT *,1 as 'item_count' FROM history WHERE folder_id is null " +
            "UNION " +
            "SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id " +
            "ORDER BY folder_id DESC ,timestamp DESC"
    )
    @Transaction
    LiveData<List<HistoryEntity>> getAllLive();

    @Query("SELECT * FROM history WHERE folder_id in (:folderIds) and text is not null ORDER BY timestamp DESC")
    List<HistoryEntity> getByFolderIds(List<Long> folderIds);

    /**
     * A null folderId matches nothing, because IN (NULL) is never true.
     */
    @Query("SELECT * FROM history WHERE folder_id in (:folderId) and text is not null ORDER BY timestamp DESC")
    List<HistoryEntity> getByFolderId(Long folderId);

    /**
     * Rows with a null folder_id are also left out, since != with NULL is never true.
     */
    @Query("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id != :folderId GROUP BY folder_id ORDER BY timestamp DESC,folder_id DESC")
    @Transaction
    List<HistoryEntity> getFolderSummariesExcluding(Long folderId);

    /**
     * Every row of the folder gets the same timestamp and name. The result is the number of rows
     * changed.
     */
    @Query("UPDATE history SET timestamp = :timestamp,folder_name = :folderName WHERE folder_id = :folderId")
    Object updateTimestampByFolder(Long timestamp, Long folderId,String folderName, Continuation<? super Integer> continuation);

    @Query("UPDATE history SET timestamp = :timestamp WHERE id = :id")
    Object updateTimestampById(Integer id, Long timestamp, Continuation<? super Integer> continuation);

    @Transaction
    @Query("DELETE FROM history WHERE id = :id")
    void deleteById(int id);

    @Transaction
    @Query("DELETE FROM history WHERE folder_id = :folderId")
    void deleteByFolderId(long folderId);

    @Transaction
    @Query("DELETE FROM history WHERE folder_id in (:folderIds)")
    void deleteByFolderIds(List<Long> folderIds);

    @Transaction
    @Query("DELETE FROM history WHERE id in (:ids)")
    void deleteByIds(List<Integer> ids);

    @Query("UPDATE history SET folder_id = :folderId,folder_name = :folderName WHERE id = :id")
    Object updateFolder(Integer id, Long folderId,String folderName, Continuation<? super Integer> continuation);

    /**
     * Updates every row with this exact text, not just one.
     */
    @Query("UPDATE history SET product_name = :productName,product_image = :productImage WHERE text = :text")
    Object updateProductByText(String productName,String productImage, String text, Continuation<? super Integer> continuation);

    @Query("UPDATE history SET product_name = :productName WHERE text = :text")
    Object updateProductNameByText(String productName, String text, Continuation<? super Integer> continuation);
    @Query("UPDATE history SET product_image = :productImage WHERE text = :text")
    Object updateProductImageByText(String productImage, String text, Continuation<? super Integer> continuation);
}
