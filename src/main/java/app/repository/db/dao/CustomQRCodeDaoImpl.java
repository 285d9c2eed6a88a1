/*
 * Reads and writes rows of the custom_qrcode table through Room. Each row holds two Integer values
 * and two strings keyed by a Long id. findById is a blocking single-row lookup that returns null
 * when no row matches. insert (insert-or-replace) and updateColorsById are suspending calls run
 * through CoroutinesRoom.execute, each in its own transaction. The insert adapter and the update
 * statement are built once in the constructor and reused on every call; the update statement is
 * acquired for each call and released afterwards.
 */
package app.repository.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import qrcode.reader.repository.db.entity.CustomQRCodeEntity;

public final class CustomQRCodeDaoImpl implements CustomQRCodeDao {
    /**
     * All reads, writes and transactions in this class run against this database.
     */
    public final RoomDatabase database;
    /**
     * Binds each entity into the INSERT OR REPLACE statement; the bind indices follow the column
     * list in createQuery.
     */
    public final EntityInsertionAdapter<CustomQRCodeEntity> insertAdapter;
    public final SharedSQLiteStatement updateColorsStatement;

    public CustomQRCodeDaoImpl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<CustomQRCodeEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement supportSQLiteStatement, final CustomQRCodeEntity customQRCodeEntity) {
                // Unlike createTable, there is no nullif here, so the id is written exactly as
                // given: a null id binds NULL and a set id binds its value.
                if (customQRCodeEntity.id == null) {
                    supportSQLiteStatement.bindNull(1);
                }
                else {
                    supportSQLiteStatement.bindLong(1, customQRCodeEntity.id);
                }
                if (customQRCodeEntity.frontColor == null) {
                    supportSQLiteStatement.bindNull(2);
                }
                else {
                    // Integers are bound through bindLong and read back with getInt, so any int
                    // round-trips unchanged. For example, -16777216 is stored as that same
                    // negative integer.
                    supportSQLiteStatement.bindLong(2, customQRCodeEntity.frontColor);
                }
                if (customQRCodeEntity.backColor == null) {
                    supportSQLiteStatement.bindNull(3);
                }
                else {
                    supportSQLiteStatement.bindLong(3, customQRCodeEntity.backColor);
                }
                if (customQRCodeEntity.logoImage == null) {
                    supportSQLiteStatement.bindNull(4);
                }
                else {
                    supportSQLiteStatement.bindString(4, customQRCodeEntity.logoImage);
                }
                if (customQRCodeEntity.backImage == null) {
                    supportSQLiteStatement.bindNull(5);
                }
                else {
                    supportSQLiteStatement.bindString(5, customQRCodeEntity.backImage);
                }
            }

            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that conflicts on a unique or primary key is
                // deleted and replaced, so writing the same id twice keeps only the second set of
                // values.
                return "INSERT OR REPLACE INTO `custom_qrcode` (`id`,`frontColor`,`backColor`,`logoImage`,`backImage`) VALUES (?,?,?,?,?)";
            }
        };
        new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM custom_qrcode WHERE id = ?";
            }
        };
        this.updateColorsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // updateColorsById binds the four value columns in this order and then the id. All
                // four are overwritten, so a null argument clears its column.
                return "UPDATE custom_qrcode SET frontColor = ?,backColor = ?,logoImage = ?,backImage = ? WHERE id = ?";
            }
        };
    }

    @Override
    public CustomQRCodeEntity findById(final long id) {
        // The query has one argument, the id bound just below. It is released in the inner finally
        // after the cursor closes, so a new query is acquired on every call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_qrcode WHERE id = ?", 1);
        query.bindLong(1, id);
        // This blocking lookup first checks that it is not inside a suspending transaction, and
        // then wraps the read in a transaction of its own.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            CustomQRCodeEntity entity = null;
            final Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                // Column positions are found by name, because SELECT * does not fix their order; a
                // missing column throws before any row is read.
                final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "frontColor");
                final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "backColor");
                final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "logoImage");
                final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "backImage");
                // Only the first row is read. When no row matches, entity stays null and null is
                // returned.
                if (cursor.moveToFirst()) {
                    Long entityId;
                    if (cursor.isNull(columnIndexOrThrow)) {
                        entityId = null;
                    }
                    else {
                        // The id column is read null-safely into a Long, matching the nullable id
                        // the entity is inserted with.
                        entityId = cursor.getLong(columnIndexOrThrow);
                    }
                    Integer frontColor;
                    if (cursor.isNull(columnIndexOrThrow2)) {
                        frontColor = null;
                    }
                    else {
                        frontColor = cursor.getInt(columnIndexOrThrow2);
                    }
                    Integer backColor;
                    if (cursor.isNull(columnIndexOrThrow3)) {
                        backColor = null;
                    }
                    else {
                        backColor = cursor.getInt(columnIndexOrThrow3);
                    }
                    String logoImage;
                    if (cursor.isNull(columnIndexOrThrow4)) {
                        logoImage = null;
                    }
                    else {
                        logoImage = cursor.getString(columnIndexOrThrow4);
                    }
                    String backImage;
                    if (cursor.isNull(columnIndexOrThrow5)) {
                        backImage = null;
                    }
                    else {
                        backImage = cursor.getString(columnIndexOrThrow5);
                    }
                    entity = new CustomQRCodeEntity(entityId, frontColor, backColor, logoImage, backImage);
                }
                // Success is marked even when no row was found, because an empty result is a
                // normal outcome, not a failure.
                this.database.setTransactionSuccessful();
                return entity;
            }
            finally {
                cursor.close();
                query.release();
            }
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Object insert(final CustomQRCodeEntity customQRCodeEntity, final Continuation<? super Unit> continuation) {
        // Returns Unit, not the row id, because it calls insert instead of insertAndReturnId; a
        // caller needing the id must already know it.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                CustomQRCodeDaoImpl.this.database.beginTransaction();
                try {
                    CustomQRCodeDaoImpl.this.insertAdapter.insert(customQRCodeEntity);
                    CustomQRCodeDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    CustomQRCodeDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateColorsById(final long id, final Integer frontColor, final Integer backColor, final String logoImage, final String backImage, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The shared statement is acquired per call and returned in finally after the
                // transaction ends, so concurrent callers do not bind the same statement.
                final SupportSQLiteStatement statement = CustomQRCodeDaoImpl.this.updateColorsStatement.acquire();
                if (frontColor == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindLong(1, frontColor);
                }
                if (backColor == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindLong(2, backColor);
                }
                if (logoImage == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, logoImage);
                }
                if (backImage == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, backImage);
                }
                // The id is a primitive long and is always bound, unlike the nullable Integer ids
                // in CreateDaoImpl.
                statement.bindLong(5, id);
                CustomQRCodeDaoImpl.this.database.beginTransaction();
                try {
                    // The count of updated rows is 0 when no row has this id; nothing is inserted
                    // in that case.
                    final Integer count = statement.executeUpdateDelete();
                    CustomQRCodeDaoImpl.this.database.setTransactionSuccessful();
                    return count;
                }
                finally {
                    CustomQRCodeDaoImpl.this.database.endTransaction();
                    CustomQRCodeDaoImpl.this.updateColorsStatement.release(statement);
                }
            }
        }, continuation);
    }
}
