/*
 * Stores, changes and lists rows of the createTable table through Room, turning each row into a
 * CreateEntity and back. The insert and the two updates are suspending: they run through
 * CoroutinesRoom.execute and report their result through the Continuation. The two deletes block
 * the calling thread and first check that they are not inside a suspending transaction. The type
 * column holds a name string, and typeToString and stringToType convert between it and QRCodeType
 * on every bind and read. Fixed statements are built once in the constructor; each call that uses
 * one acquires it, binds it, runs it inside a transaction and then releases it for reuse.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;


import qrcode.reader.repository.db.entity.CreateEntity;
import qrcode.reader.repository.model.QRCodeType;

public final class CreateDaoImpl implements CreateDao {
    /**
     * Every statement and query in this class runs against this database, and all transactions are
     * opened and closed on it.
     */
    public final RoomDatabase database;
    /**
     * Builds and binds the INSERT OR REPLACE statement that insert uses; the bind order below must
     * match the column list in createQuery.
     */
    public final EntityInsertionAdapter<CreateEntity> insertAdapter;
    /**
     * Shared statements are compiled once and handed out by acquire; each user must call release
     * afterwards so the statement can be reused.
     */
    public final SharedSQLiteStatement deleteStatement;
    public final SharedSQLiteStatement updateTextStatement;
    public final SharedSQLiteStatement updateAllStatement;

    public CreateDaoImpl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<CreateEntity>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement supportSQLiteStatement, final CreateEntity createEntity) {
                // id goes into the nullif(?, 0) slot. An id of 0 is therefore inserted as NULL,
                // and SQLite picks the id for an integer primary key, while an id such as 7 is
                // written as 7.
                supportSQLiteStatement.bindLong(1, createEntity.id);
                if (createEntity.text == null) {
                    supportSQLiteStatement.bindNull(2);
                }
                else {
                    supportSQLiteStatement.bindString(2, createEntity.text);
                }
                // Each nullable field binds SQL NULL instead of a value, so a null Java field
                // reads back as null from loadAll.
                if (createEntity.timestamp == null) {
                    supportSQLiteStatement.bindNull(3);
                }
                else {
                    supportSQLiteStatement.bindLong(3, createEntity.timestamp);
                }
                if (createEntity.type == null) {
                    supportSQLiteStatement.bindNull(4);
                }
                else {
                    // The enum is stored by the name typeToString gives, for example PHONE becomes
                    // the string "PHONE", never by its ordinal.
                    supportSQLiteStatement.bindString(4, CreateDaoImpl.typeToString(CreateDaoImpl.this, createEntity.type));
                }
                if (createEntity.code == null) {
                    supportSQLiteStatement.bindNull(5);
                }
                else {
                    supportSQLiteStatement.bindString(5, createEntity.code);
                }
                if (createEntity.phoneNumber == null) {
                    supportSQLiteStatement.bindNull(6);
                }
                else {
                    supportSQLiteStatement.bindString(6, createEntity.phoneNumber);
                }
            }

            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any row that conflicts on a unique or primary key and
                // writes the new one, so inserting an existing id overwrites that row rather than
                // failing.
                return "INSERT OR REPLACE INTO `createTable` (`id`,`text`,`timestamp`,`type`,`code`,`phoneNumber`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM createTable WHERE id = ?";
            }
        };
        this.updateTextStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholders are bound in this order by updateTextTypeById: text, timestamp,
                // type, then id in the WHERE clause; code and phoneNumber are left untouched.
                return "UPDATE createTable SET text = ?, timestamp = ?, type = ? WHERE id = ?";
            }
        };
        this.updateAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Placeholders are bound in this order by updateAll: text, code, phoneNumber,
                // timestamp, type, then id; every column except id is overwritten, and a null
                // argument writes NULL.
                return "UPDATE createTable SET text = ?,code = ?,phoneNumber = ?, timestamp = ?, type = ? WHERE id = ?";
            }
        };
    }

    // Maps a code type to the name stored in the type column.
    public static String typeToString(final CreateDaoImpl dao, final QRCodeType type) {
        // The dao argument is only checked, so passing null throws NullPointerException even when
        // type is null.
        Objects.requireNonNull(dao);
        String name;
        if (type == null) {
            name = null;
        }
        else {
            // The cases follow QRCodeType declaration order, so reordering or inserting enum
            // constants changes which name each constant stores. For example, ordinal 3 gives
            // "PHONE". An ordinal above 17 throws instead of writing an unreadable value.
            switch (type.ordinal()) {
                case 0:
                    name = "TEXT";
                    break;
                case 1:
                    name = "URL";
                    break;
                case 2:
                    name = "EMAIL";
                    break;
                case 3:
                    name = "PHONE";
                    break;
                case 4:
                    name = "MESSAGE";
                    break;
                case 5:
                    name = "VCARD";
                    break;
                case 6:
                    name = "GEO";
                    break;
                case 7:
                    name = "WIFI";
                    break;
                case 8:
                    name = "CLIPBOARD";
                    break;
                case 9:
                    name = "FACEBOOK";
                    break;
                case 10:
                    name = "INSTAGRAM";
                    break;
                case 11:
                    name = "SPOTIFY";
                    break;
                case 12:
                    name = "VIBER";
                    break;
                case 13:
                    name = "TWITTER";
                    break;
                case 14:
                    name = "YOUTUBE";
                    break;
                case 15:
                    name = "WHATSAPP";
                    break;
                case 16:
                    name = "CALENDAR";
                    break;
                case 17:
                    name = "PRODUCT";
                    break;
                default:
                    throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + type);
            }
        }
        return name;
    }

    // Maps a stored type name back to its code type.
    public static QRCodeType stringToType(final CreateDaoImpl dao, final String name) {
        // Like typeToString, this throws NullPointerException on a null dao and otherwise does not
        // use it.
        Objects.requireNonNull(dao);
        QRCodeType type;
        if (name == null) {
            type = null;
        }
        else {
            // Matching is exact and case-sensitive. "PHONE" gives QRCodeType.PHONE, but "phone" or
            // any name not listed falls to the default and throws. A null column value skips the
            // switch and yields a null type.
            switch (name) {
                case "WHATSAPP":
                    type = QRCodeType.WHATSAPP;
                    break;
                case "INSTAGRAM":
                    type = QRCodeType.INSTAGRAM;
                    break;
                case "SPOTIFY":
                    type = QRCodeType.SPOTIFY;
                    break;
                case "YOUTUBE":
                    type = QRCodeType.YOUTUBE;
                    break;
                case "TWITTER":
                    type = QRCodeType.TWITTER;
                    break;
                case "GEO":
                    type = QRCodeType.GEO;
                    break;
                case "URL":
                    type = QRCodeType.URL;
                    break;
                case "TEXT":
                    type = QRCodeType.TEXT;
                    break;
                case "WIFI":
                    type = QRCodeType.WIFI;
                    break;
                case "EMAIL":
                    type = QRCodeType.EMAIL;
                    break;
                case "PHONE":
                    type = QRCodeType.PHONE;
                    break;
                case "VCARD":
                    type = QRCodeType.VCARD;
                    break;
                case "VIBER":
                    type = QRCodeType.VIBER;
                    break;
                case "PRODUCT":
                    type = QRCodeType.PRODUCT;
                    break;
                case "CALENDAR":
                    type = QRCodeType.CALENDAR;
                    break;
                case "CLIPBOARD":
                    type = QRCodeType.CLIPBOARD;
                    break;
                case "FACEBOOK":
                    type = QRCodeType.FACEBOOK;
                    break;
                case "MESSAGE":
                    type = QRCodeType.MESSAGE;
                    break;
                default:
                    throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + name);
            }
        }
        return type;
    }

    @Override
    public void deleteById(final int id) {
        // This is Room's check that a blocking DAO call is not made inside a suspending
        // transaction; it runs before anything is bound or executed.
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts. The finally block ends the
        // transaction first and then returns the statement to the shared pool, even when the
        // delete throws.
        final SupportSQLiteStatement statement = this.deleteStatement.acquire();
        statement.bindLong(1, id);
        this.database.beginTransaction();
        try {
            // The affected-row count is discarded, so deleting an id that does not exist changes
            // nothing and reports no error.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<CreateEntity>> loadAll() {
        // The query has no arguments and is acquired once for the LiveData's whole life. It is
        // released only in the callable's finalize, because the same query object runs again on
        // every refresh.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM createTable ORDER BY timestamp DESC", 0);
        // Room re-runs the callable whenever createTable is changed while the LiveData is
        // observed. The true argument makes each run happen inside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] { "createTable" }, true, new Callable<List<CreateEntity>>() {
            @Override
            public List<CreateEntity> call() throws Exception {
                CreateDaoImpl.this.database.beginTransaction();
                try {
                    // Each run opens a fresh cursor over the whole table, newest timestamp first,
                    // and closes it in the inner finally.
                    final Cursor cursor = DBUtil.query(CreateDaoImpl.this.database, query, false, null);
                    try {
                        // Column positions are looked up by name on every run, because SELECT *
                        // does not fix the order. A missing column throws before any row is read.
                        final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                        final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                        final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                        final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                        // Presizing with the cursor count avoids regrowing the list; an empty
                        // table yields an empty list, not null.
                        final ArrayList<CreateEntity> list = new ArrayList<CreateEntity>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // id is read without a null check, unlike the other columns, because
                            // CreateEntity takes it as a plain int.
                            final int id = cursor.getInt(columnIndexOrThrow);
                            String text;
                            if (cursor.isNull(columnIndexOrThrow2)) {
                                text = null;
                            }
                            else {
                                text = cursor.getString(columnIndexOrThrow2);
                            }
                            Long timestamp;
                            if (cursor.isNull(columnIndexOrThrow3)) {
                                timestamp = null;
                            }
                            else {
                                timestamp = cursor.getLong(columnIndexOrThrow3);
                            }
                            // The raw type string goes straight to stringToType. A stored name it
                            // does not know throws and fails the whole load rather than skipping
                            // that row.
                            final QRCodeType type = CreateDaoImpl.stringToType(CreateDaoImpl.this, cursor.getString(columnIndexOrThrow4));
                            String code;
                            if (cursor.isNull(columnIndexOrThrow5)) {
                                code = null;
                            }
                            else {
                                code = cursor.getString(columnIndexOrThrow5);
                            }
                            String phoneNumber;
                            if (cursor.isNull(columnIndexOrThrow6)) {
                                phoneNumber = null;
                            }
                            else {
                                phoneNumber = cursor.getString(columnIndexOrThrow6);
                            }
                            list.add(new CreateEntity(id, text, timestamp, type, code, phoneNumber));
                        }
                        // Success is marked only after every row has been read, so the list comes
                        // from one consistent read of the table.
                        CreateDaoImpl.this.database.setTransactionSuccessful();
                        return list;
                    }
                    finally {
                        cursor.close();
                    }
                }
                finally {
                    CreateDaoImpl.this.database.endTransaction();
                }
            }

            @Override
            public void finalize() {
                // This gives the shared query back to Room's pool when the callable is
                // garbage-collected.
                query.release();
            }
        });
    }

    @Override
    public Object updateTextTypeById(final Integer id, final String text, final Long timestamp, final QRCodeType type, final Continuation<? super Integer> continuation) {
        // CoroutinesRoom.execute runs the callable in a transaction off the caller's thread. The
        // returned Object follows the Kotlin suspend convention: either a suspension marker or the
        // Integer result.
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final SupportSQLiteStatement statement = CreateDaoImpl.this.updateTextStatement.acquire();
                if (text == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, text);
                }
                if (timestamp == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindLong(2, timestamp);
                }
                if (type == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, CreateDaoImpl.typeToString(CreateDaoImpl.this, type));
                }
                // A null id binds NULL, and "id = NULL" is never true in SQL, so the update
                // matches no row and returns 0.
                if (id == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindLong(4, id);
                }
                CreateDaoImpl.this.database.beginTransaction();
                try {
                    // executeUpdateDelete returns how many rows changed: 1 when the id exists and
                    // 0 when it does not.
                    final Integer count = statement.executeUpdateDelete();
                    CreateDaoImpl.this.database.setTransactionSuccessful();
                    return count;
                }
                finally {
                    CreateDaoImpl.this.database.endTransaction();
                    // The statement is released only after the transaction ends, so it is not
                    // reused while this call still runs.
                    CreateDaoImpl.this.updateTextStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public void deleteByIds(final List<Integer> ids) {
        this.database.assertNotSuspendingTransaction();
        // Because the number of placeholders depends on the list size, the SQL is built and
        // compiled on each call instead of being shared. For example, three ids give "DELETE FROM
        // createTable WHERE id in (?,?,?)".
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM createTable WHERE id in (");
        StringUtil.appendPlaceholders(builder, ids.size());
        builder.append(")");
        final SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        // SQLite bind indices start at 1, so the first id fills the first placeholder.
        int index = 1;
        for (final Integer id : ids) {
            // A null element binds NULL, which matches no id, so it deletes nothing; the other ids
            // still apply.
            if (id == null) {
                statement.bindNull(index);
            }
            else {
                statement.bindLong(index, id);
            }
            ++index;
        }
        this.database.beginTransaction();
        try {
            // All listed rows are removed in one statement inside one transaction, and the count
            // of deleted rows is not returned.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Object insert(final CreateEntity createEntity, final Continuation<? super Long> continuation) {
        // Runs on the coroutine path like the updates. The outer Room transaction and this
        // explicit one together make the insert all-or-nothing.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                CreateDaoImpl.this.database.beginTransaction();
                try {
                    // insertAndReturnId gives the row id SQLite assigned or kept. For an entity
                    // with id 0 this is the newly generated id, which the caller can use for later
                    // updates.
                    final long insertAndReturnId = CreateDaoImpl.this.insertAdapter.insertAndReturnId(createEntity);
                    CreateDaoImpl.this.database.setTransactionSuccessful();
                    return insertAndReturnId;
                }
                finally {
                    CreateDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateAll(final Integer id, final String text, final String code, final String phoneNumber, final Long timestamp, final QRCodeType type, final Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired inside the callable, so it is taken on the thread that
                // runs the query and released there in finally.
                final SupportSQLiteStatement statement = CreateDaoImpl.this.updateAllStatement.acquire();
                if (text == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, text);
                }
                if (code == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, code);
                }
                if (phoneNumber == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, phoneNumber);
                }
                if (timestamp == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindLong(4, timestamp);
                }
                if (type == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, CreateDaoImpl.typeToString(CreateDaoImpl.this, type));
                }
                // As in updateTextTypeById, a null id matches no row and the call resolves to 0.
                if (id == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindLong(6, id);
                }
                CreateDaoImpl.this.database.beginTransaction();
                try {
                    // The count tells the caller whether the id existed: 0 means nothing was
                    // updated.
                    final Integer count = statement.executeUpdateDelete();
                    CreateDaoImpl.this.database.setTransactionSuccessful();
                    return count;
                }
                finally {
                    CreateDaoImpl.this.database.endTransaction();
                    CreateDaoImpl.this.updateAllStatement.release(statement);
                }
            }
        }, continuation);
    }
}
