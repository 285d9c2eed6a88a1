/*
 * Reads and writes rows of the history table through Room: two insertion adapters share one
 * binder, fixed UPDATE and DELETE statements are built once in the constructor, and lists of ids
 * get a DELETE compiled per call. Blocking methods assert that no suspending transaction is open
 * and run on the caller's thread, while the methods taking a Continuation hand a Callable to
 * CoroutinesRoom.execute and deliver the result through it. Every read ends in readEntities, which
 * turns cursor rows back into HistoryEntity objects. The LiveData reads re-run whenever the
 * history table is written.
 */
package app.repository.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.repository.room.RepositoryHolder;
import kotlin.coroutines.Continuation;
import qrcode.reader.repository.db.entity.HistoryEntity;

/**
 * DAO for the history table, in the style of the other DaoImpls. format and type are stored by
 * name through RepositoryHolder. Each shared statement is acquired per call and released in a
 * finally block so it can be reused.
 */
public final class HistoryDaoImpl implements HistoryDao {
    /**
     * Every beginTransaction on this database is paired with endTransaction in a finally block, so
     * an exception thrown before setTransactionSuccessful rolls that work back.
     */
    public final RoomDatabase database;
    /**
     * Shared by bindEntity and readEntities: fromBarcodeFormat and fromParsedResultType on the way
     * in, toBarcodeFormat and toParsedResultType on the way out, so the two directions must be
     * changed together.
     */
    public final RepositoryHolder repositoryHolder = new RepositoryHolder();
    /**
     * INSERT OR REPLACE: a row whose id already exists is overwritten instead of failing; only
     * insertHistory uses it.
     */
    public final EntityInsertionAdapter<HistoryEntity> insertReplaceAdapter;
    /**
     * INSERT OR ABORT: a conflicting id throws, which insertHistories relies on to abandon the
     * whole batch.
     */
    public final EntityInsertionAdapter<HistoryEntity> insertAbortAdapter;
    /**
     * Each shared statement below wraps one fixed SQL string from the constructor; its method must
     * bind values in that string's placeholder order.
     */
    public final SharedSQLiteStatement updateTimestampByFolderStatement;
    public final SharedSQLiteStatement updateTimestampByIdStatement;
    public final SharedSQLiteStatement deleteByIdStatement;
    public final SharedSQLiteStatement deleteByFolderIdStatement;
    public final SharedSQLiteStatement updateFolderStatement;
    public final SharedSQLiteStatement updateProductStatement;
    public final SharedSQLiteStatement updateProductNameStatement;
    public final SharedSQLiteStatement updateProductImageStatement;

    public HistoryDaoImpl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // nullif(?, 0) turns id 0 into NULL, so the database assigns the id of a new row.
        this.insertReplaceAdapter = new EntityInsertionAdapter<HistoryEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final HistoryEntity entity) {
                HistoryDaoImpl.this.bindEntity(statement, entity);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `history` (`id`,`text`,`format`,`display`,`timestamp`,`type`,`product_name`,`product_image`,`folder_name`,`folder_id`,`item_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.insertAbortAdapter = new EntityInsertionAdapter<HistoryEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final HistoryEntity entity) {
                HistoryDaoImpl.this.bindEntity(statement, entity);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `history` (`id`,`text`,`format`,`display`,`timestamp`,`type`,`product_name`,`product_image`,`folder_name`,`folder_id`,`item_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Placeholder order here is timestamp, folder_name, folder_id, which
        // updateTimestampByFolder binds as 1, 2 and 3.
        this.updateTimestampByFolderStatement = statement(roomDatabase, "UPDATE history SET timestamp = ?,folder_name = ? WHERE folder_id = ?");
        this.updateTimestampByIdStatement = statement(roomDatabase, "UPDATE history SET timestamp = ? WHERE id = ?");
        this.deleteByIdStatement = statement(roomDatabase, "DELETE FROM history WHERE id = ?");
        this.deleteByFolderIdStatement = statement(roomDatabase, "DELETE FROM history WHERE folder_id = ?");
        this.updateFolderStatement = statement(roomDatabase, "UPDATE history SET folder_id = ?,folder_name = ? WHERE id = ?");
        // The three product statements match on text rather than id, so they touch every row
        // holding the same scanned text.
        this.updateProductStatement = statement(roomDatabase, "UPDATE history SET product_name = ?,product_image = ? WHERE text = ?");
        this.updateProductNameStatement = statement(roomDatabase, "UPDATE history SET product_name = ? WHERE text = ?");
        this.updateProductImageStatement = statement(roomDatabase, "UPDATE history SET product_image = ? WHERE text = ?");
    }

    /**
     * Each call builds a new SharedSQLiteStatement with fixed SQL; acquire and release on it let
     * successive calls share one compiled statement.
     */
    private static SharedSQLiteStatement statement(final RoomDatabase roomDatabase, final String sql) {
        return new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    // Binds a string or NULL; SQLite parameter indexes start at 1.
    private static void bindString(final SupportSQLiteProgram program, final int index, final String value) {
        if (value == null) {
            program.bindNull(index);
        }
        else {
            program.bindString(index, value);
        }
    }

    /**
     * Nullable counterpart of bindString for longs; callers widen Integer ids with longValue
     * first, so updateTimestampById with id 7 binds 7L.
     */
    private static void bindLong(final SupportSQLiteProgram program, final int index, final Long value) {
        if (value == null) {
            program.bindNull(index);
        }
        else {
            program.bindLong(index, value);
        }
    }

    // Parameter indexes follow the column order of the insert queries.
    private void bindEntity(final SupportSQLiteStatement statement, final HistoryEntity entity) {
        statement.bindLong(1, entity.getHistoryId());
        bindString(statement, 2, entity.getText());
        // format is bound as the string fromBarcodeFormat gives; readEntities turns it back with
        // toBarcodeFormat, and type goes the same way on the next lines.
        bindString(statement, 3, this.repositoryHolder.fromBarcodeFormat(entity.getFormat()));
        bindString(statement, 4, entity.getDisplay());
        bindLong(statement, 5, entity.getTimestamp());
        bindString(statement, 6, this.repositoryHolder.fromParsedResultType(entity.getType()));
        bindString(statement, 7, entity.getProductName());
        bindString(statement, 8, entity.getProductImage());
        bindString(statement, 9, entity.getFolderName());
        // folder_id is nullable: a null binds NULL, and such rows are the ones getUnfolderedLive
        // and the first half of getAllLive select.
        bindLong(statement, 10, entity.getFolderId());
        bindString(statement, 11, entity.getItemCount());
    }

    /**
     * Maps every row of the cursor. The folder queries select "*, COUNT(id) as 'item_count'", so
     * item_count appears twice; the last one (the computed count) is read.
     */
    private List<HistoryEntity> readEntities(final Cursor cursor) {
        final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
        final int formatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "format");
        final int displayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display");
        final int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
        final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int productNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_name");
        final int productImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_image");
        final int folderNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder_name");
        final int folderIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder_id");
        int itemCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "item_count");
        final String[] columnNames = cursor.getColumnNames();
        // Scans from the last column down to just past the first match. If * yields the eleven
        // inserted columns, "SELECT *,COUNT(id)" puts item_count at 10 and 11, so i=11 matches and
        // the computed count is used. With a single item_count the loop finds nothing and the
        // index stays.
        for (int i = columnNames.length - 1; i > itemCountIndex; --i) {
            if ("item_count".equals(columnNames[i])) {
                itemCountIndex = i;
                break;
            }
        }
        // getCount sizes the list up front; moveToNext starts before the first row, so an empty
        // cursor returns an empty list.
        final ArrayList<HistoryEntity> list = new ArrayList<HistoryEntity>(cursor.getCount());
        while (cursor.moveToNext()) {
            // Arguments follow the HistoryEntity constructor order; every nullable column is
            // checked with isNull so SQL NULL arrives as null rather than as a getter's default.
            list.add(new HistoryEntity(
                    cursor.getInt(idIndex),
                    cursor.isNull(textIndex) ? null : cursor.getString(textIndex),
                    this.repositoryHolder.toBarcodeFormat(cursor.isNull(formatIndex) ? null : cursor.getString(formatIndex)),
                    cursor.isNull(displayIndex) ? null : cursor.getString(displayIndex),
                    cursor.isNull(timestampIndex) ? null : cursor.getLong(timestampIndex),
                    this.repositoryHolder.toParsedResultType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex)),
                    cursor.isNull(productNameIndex) ? null : cursor.getString(productNameIndex),
                    cursor.isNull(productImageIndex) ? null : cursor.getString(productImageIndex),
                    cursor.isNull(folderNameIndex) ? null : cursor.getString(folderNameIndex),
                    cursor.isNull(folderIdIndex) ? null : cursor.getLong(folderIdIndex),
                    cursor.isNull(itemCountIndex) ? null : cursor.getString(itemCountIndex)));
        }
        return list;
    }

    // Runs the query in a transaction (the DAO methods are @Transaction) and maps all rows.
    private List<HistoryEntity> queryInTransaction(final RoomSQLiteQuery query) {
        // The query is not released here: findByText, getFolderSummaries and
        // getFolderSummariesExcluding release it themselves, and liveQuery keeps its query for
        // repeated runs.
        this.database.beginTransaction();
        try {
            final Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                final List<HistoryEntity> list = readEntities(cursor);
                // Marked successful only after every row is mapped; if readEntities throws, the
                // transaction ends unmarked and the exception propagates.
                this.database.setTransactionSuccessful();
                return list;
            }
            finally {
                // The cursor closes before endTransaction runs in the outer finally.
                cursor.close();
            }
        }
        finally {
            this.database.endTransaction();
        }
    }

    /**
     * Unlike queryInTransaction, no transaction is opened and the query is released here, so
     * callers must not use it afterwards.
     */
    private List<HistoryEntity> query(final RoomSQLiteQuery query) {
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            return readEntities(cursor);
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    // A LiveData over the history table; any write to it re-runs the query.
    private LiveData<List<HistoryEntity>> liveQuery(final String sql) {
        // One query object serves every re-run of the callable, so it is released only when that
        // callable is finalized rather than after each run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // Only the history table is observed, so writes to other tables never trigger a re-run.
        return this.database.getInvalidationTracker().createLiveData(new String[] { "history" }, true, new Callable<List<HistoryEntity>>() {
            @Override
            public List<HistoryEntity> call() throws Exception {
                return HistoryDaoImpl.this.queryInTransaction(query);
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    // Runs one shared UPDATE/DELETE statement in a transaction and returns the changed row count.
    private int executeShared(final SharedSQLiteStatement shared, final SupportSQLiteStatement statement) {
        this.database.beginTransaction();
        try {
            // Returns the changed row count, e.g. 3 when a folder holds three rows, and 0 when
            // nothing matched.
            final int count = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return count;
        }
        finally {
            this.database.endTransaction();
            // Released after endTransaction, whether or not the update threw, so the shared
            // statement is handed back for the next acquire.
            shared.release(statement);
        }
    }

    // A DELETE with one placeholder per list entry, e.g. "... in (?,?,?)" for three ids.
    private void deleteIn(final String prefix, final List<? extends Number> values) {
        // Blocking like the other methods without a Continuation, hence the assertion before any
        // work.
        this.database.assertNotSuspendingTransaction();
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append(prefix);
        StringUtil.appendPlaceholders(builder, values.size());
        builder.append(")");
        // Compiled fresh each call because the number of placeholders follows the list size, so no
        // shared statement fits.
        final SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        int index = 1;
        for (final Number value : values) {
            // Binding starts at 1: ids [4, 9] give "... in (?,?)" with 4 at index 1 and 9 at index
            // 2; a null entry binds NULL, which matches no row.
            bindLong(statement, index, value == null ? null : value.longValue());
            ++index;
        }
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Object insertHistory(final HistoryEntity history, final Continuation<? super Long> continuation) {
        // Suspending: CoroutinesRoom.execute runs the callable and resumes the continuation with
        // its result; the explicit transaction inside keeps the insert atomic.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                HistoryDaoImpl.this.database.beginTransaction();
                try {
                    // Returns the row id of the inserted row; with an id of 0 that is the newly
                    // assigned one.
                    final long id = HistoryDaoImpl.this.insertReplaceAdapter.insertAndReturnId(history);
                    HistoryDaoImpl.this.database.setTransactionSuccessful();
                    return id;
                }
                finally {
                    HistoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public void insertHistories(final List<HistoryEntity> histories) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts in list order; the first conflicting id throws, setTransactionSuccessful is
            // skipped, and endTransaction rolls back the rows already inserted.
            this.insertAbortAdapter.insert(histories);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Object findByText(final String content, final Continuation<? super HistoryEntity> continuation) {
        // "in (?)" with one value behaves as equality; a null content binds NULL, matches nothing,
        // and the call yields null.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE text in (?)", 1);
        bindString(query, 1, content);
        return CoroutinesRoom.execute(this.database, true, new Callable<HistoryEntity>() {
            @Override
            public HistoryEntity call() throws Exception {
                try {
                    final List<HistoryEntity> list = HistoryDaoImpl.this.queryInTransaction(query);
                    // Only the first row is returned when several share the text; the query has no
                    // ORDER BY, so which one is not fixed.
                    return list.isEmpty() ? null : list.get(0);
                }
                finally {
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<List<HistoryEntity>> getUnfolderedLive() {
        return liveQuery("SELECT * FROM history WHERE folder_id is null ORDER BY timestamp DESC");
    }

    @Override
    public List<HistoryEntity> getFolderSummaries() {
        this.database.assertNotSuspendingTransaction();
        // One row per folder: GROUP BY folder_id collapses each folder's rows and item_count is
        // their number, while the other columns come from one row of the group that SQLite does
        // not pick by timestamp. Rows without a folder are excluded.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id ORDER BY timestamp DESC", 0);
        try {
            return queryInTransaction(query);
        }
        finally {
            query.release();
        }
    }

    @Override
    public LiveData<List<HistoryEntity>> getAllLive() {
        // Mixes both kinds of entry: each unfoldered row with item_count 1, plus one summary row
        // per folder. In SQLite NULL sorts lowest, so ORDER BY folder_id DESC puts folder
        // summaries first, highest folder_id first, and the unfoldered rows last, newest first.
        return liveQuery("SELECT *,1 as 'item_count' FROM history WHERE folder_id is null UNION SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id is not null GROUP BY folder_id ORDER BY folder_id DESC ,timestamp DESC");
    }

    @Override
    public List<HistoryEntity> getByFolderIds(final List<Long> folderIds) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        // One placeholder per folder id; rows with NULL text are left out and the newest come
        // first.
        builder.append("SELECT * FROM history WHERE folder_id in (");
        StringUtil.appendPlaceholders(builder, folderIds.size());
        builder.append(") and text is not null ORDER BY timestamp DESC");
        // The argument count passed to acquire must equal the placeholders, so both come from
        // folderIds.size().
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), folderIds.size());
        int index = 1;
        for (final Long folderId : folderIds) {
            bindLong(query, index, folderId);
            ++index;
        }
        this.database.assertNotSuspendingTransaction();
        return query(query);
    }

    @Override
    public List<HistoryEntity> getByFolderId(final Long folderId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history WHERE folder_id in (?) and text is not null ORDER BY timestamp DESC", 1);
        // A null folderId binds NULL; "folder_id in (NULL)" is never true, so the list is empty.
        bindLong(query, 1, folderId);
        this.database.assertNotSuspendingTransaction();
        return query(query);
    }

    @Override
    public List<HistoryEntity> getFolderSummariesExcluding(final Long folderId) {
        // "folder_id != ?" is not true when either side is NULL, so unfoldered rows never appear
        // and a null folderId returns an empty list; ties on timestamp fall back to folder_id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT *,COUNT(id) as 'item_count' FROM history WHERE folder_id != ? GROUP BY folder_id ORDER BY timestamp DESC,folder_id DESC", 1);
        bindLong(query, 1, folderId);
        this.database.assertNotSuspendingTransaction();
        try {
            return queryInTransaction(query);
        }
        finally {
            query.release();
        }
    }

    @Override
    public Object updateTimestampByFolder(final Long timestamp, final Long folderId, final String folderName, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateTimestampByFolderStatement.acquire();
                // The new timestamp and folder_name apply to every row whose folder_id matches,
                // and the count of those rows is the result.
                bindLong(statement, 1, timestamp);
                bindString(statement, 2, folderName);
                bindLong(statement, 3, folderId);
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateTimestampByFolderStatement, statement);
            }
        }, continuation);
    }

    @Override
    public Object updateTimestampById(final Integer id, final Long timestamp, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateTimestampByIdStatement.acquire();
                bindLong(statement, 1, timestamp);
                // The Integer id is widened to Long; null binds NULL and updates no row.
                bindLong(statement, 2, id == null ? null : id.longValue());
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateTimestampByIdStatement, statement);
            }
        }, continuation);
    }

    @Override
    public void deleteById(final int id) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteByIdStatement.acquire();
        // id is a primitive int, so it is bound directly without the null check.
        statement.bindLong(1, id);
        executeShared(this.deleteByIdStatement, statement);
    }

    @Override
    public void deleteByFolderId(final long folderId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteByFolderIdStatement.acquire();
        statement.bindLong(1, folderId);
        executeShared(this.deleteByFolderIdStatement, statement);
    }

    @Override
    public void deleteByFolderIds(final List<Long> folderIds) {
        // Removes every row of each listed folder in one transaction.
        deleteIn("DELETE FROM history WHERE folder_id in (", folderIds);
    }

    @Override
    public void deleteByIds(final List<Integer> ids) {
        // Integer ids take the same Number-based path as the Long folder ids.
        deleteIn("DELETE FROM history WHERE id in (", ids);
    }

    @Override
    public Object updateFolder(final Integer id, final Long folderId, final String folderName, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateFolderStatement.acquire();
                // Moves one row into a folder; a null folderId binds NULL, which puts the row
                // among those getUnfolderedLive selects.
                bindLong(statement, 1, folderId);
                bindString(statement, 2, folderName);
                bindLong(statement, 3, id == null ? null : id.longValue());
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateFolderStatement, statement);
            }
        }, continuation);
    }

    @Override
    public Object updateProductByText(final String productName, final String productImage, final String text, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateProductStatement.acquire();
                // text is the last placeholder; a null text binds NULL and matches no row, so the
                // count is 0.
                bindString(statement, 1, productName);
                bindString(statement, 2, productImage);
                bindString(statement, 3, text);
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateProductStatement, statement);
            }
        }, continuation);
    }

    @Override
    public Object updateProductNameByText(final String productName, final String text, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Changes only product_name, leaving product_image as stored.
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateProductNameStatement.acquire();
                bindString(statement, 1, productName);
                bindString(statement, 2, text);
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateProductNameStatement, statement);
            }
        }, continuation);
    }

    @Override
    public Object updateProductImageByText(final String productImage, final String text, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = HistoryDaoImpl.this.updateProductImageStatement.acquire();
                // Changes only product_image, leaving product_name as stored.
                bindString(statement, 1, productImage);
                bindString(statement, 2, text);
                return HistoryDaoImpl.this.executeShared(HistoryDaoImpl.this.updateProductImageStatement, statement);
            }
        }, continuation);
    }
}
