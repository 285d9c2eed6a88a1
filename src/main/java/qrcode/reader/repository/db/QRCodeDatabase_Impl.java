/*
 * Builds and checks the SQLite schema behind QRCodeDatabase and hands out its DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create or drop the five tables,
 * compare each table on disk with the expected columns, and pass create, open and
 * destructive-migration events on to registered callbacks. createInvalidationTracker names the
 * same five tables so observers hear of their changes, and clearAllTables empties them together.
 * Each DAO is built with this database object, so its queries run through the helper created here.
 */
package qrcode.reader.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.repository.db.dao.CreateDao;
import app.repository.db.dao.CreateDaoImpl;
import app.repository.db.dao.CustomQRCodeDao;
import app.repository.db.dao.CustomQRCodeDaoImpl;
import app.repository.db.dao.HistoryDao;
import app.repository.db.dao.HistoryDaoImpl;
import app.repository.db.dao.LogoDao;
import app.repository.db.dao.LogoDaoImpl;

/**
 * Room implementation of QRCodeDatabase (schema version 4), found by Room by its name. The tables
 * created here are the ones migrations 1-4 lead to; onValidateSchema checks each against disk.
 * DAOs are created lazily, one per database instance.
 */
public final class QRCodeDatabase_Impl extends QRCodeDatabase {
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed DAO;
     * the field is written only inside the synchronized block of its getter, as are the three
     * below.
     */
    private volatile HistoryDao historyDao;
    private volatile CreateDao createDao;
    private volatile CustomQRCodeDao customQRCodeDao;
    private volatile LogoDao logoDao;

    /**
     * The helper's factory, context and file name all come from the configuration, so this class
     * decides only the schema steps wired in through the callback.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash must equal the one createAllTables stores in room_master_table.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            // Runs on a brand-new file and again after dropAllTables; IF NOT EXISTS keeps a
            // repeated call from failing on tables already present.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT, `format` TEXT, `display` TEXT, `timestamp` INTEGER, `type` TEXT, `product_name` TEXT, `product_image` TEXT, `folder_name` TEXT, `folder_id` INTEGER, `item_count` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `createTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT, `timestamp` INTEGER, `type` TEXT, `code` TEXT, `phoneNumber` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_qrcode` (`id` INTEGER, `frontColor` INTEGER, `backColor` INTEGER, `logoImage` TEXT, `backImage` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `logo_table` (`isShowDelete` INTEGER, `logoPath` TEXT, `timestamp` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `background_table` (`isShowDelete` INTEGER, `backPath` TEXT, `timestamp` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under this id, so the identity check on
                // later opens always reads the latest hash.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4b1e8f0a5c2d47e39a6b8c0d1e2f3a4b')");
            }

            // Used when a version change has no migration and destructive migration is allowed;
            // room_master_table is not dropped, and its row is overwritten when createAllTables
            // runs next.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `history`");
                _db.execSQL("DROP TABLE IF EXISTS `createTable`");
                _db.execSQL("DROP TABLE IF EXISTS `custom_qrcode`");
                _db.execSQL("DROP TABLE IF EXISTS `logo_table`");
                _db.execSQL("DROP TABLE IF EXISTS `background_table`");
                // mCallbacks may be null when no callbacks were registered; the callbacks hear of
                // the wipe only after all five tables are gone.
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); ++_i) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); ++_i) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase has to be set before the invalidation tracker is initialised on this same
            // connection, and user callbacks run last so they see a fully wired database.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0; _i < mCallbacks.size(); ++_i) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes Room's FTS content-sync triggers before migrations run; this schema has no
            // FTS tables, so onPostMigrate has nothing to recreate.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Tables are checked in a fixed order, and the first mismatch decides the result, so a
            // failure message names only one table even if several differ.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Columns are compared by name, type, NOT NULL and primary key position, so a
                // table built by the migrations (columns added in another order) also passes.
                HashMap<String, TableInfo.Column> _historyColumns = new HashMap<>(11);
                // After the type come NOT NULL, the position in the primary key (0 when the column
                // is not part of it) and the default value; id is NOT NULL at position 1, matching
                // its AUTOINCREMENT column.
                _historyColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _historyColumns.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _historyColumns.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, 1));
                _historyColumns.put("display", new TableInfo.Column("display", "TEXT", false, 0, null, 1));
                _historyColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                _historyColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _historyColumns.put("product_name", new TableInfo.Column("product_name", "TEXT", false, 0, null, 1));
                _historyColumns.put("product_image", new TableInfo.Column("product_image", "TEXT", false, 0, null, 1));
                _historyColumns.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, 1));
                _historyColumns.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", false, 0, null, 1));
                _historyColumns.put("item_count", new TableInfo.Column("item_count", "TEXT", false, 0, null, 1));
                TableInfo _historyInfo = new TableInfo("history", _historyColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read reads the table's current columns, foreign keys and indices; a
                // table missing from the file yields no columns and so fails the equality check.
                TableInfo _historyExisting = TableInfo.read(_db, "history");
                if (!_historyInfo.equals(_historyExisting)) {
                    // A false result stops the open with this Expected/Found text, which also
                    // names the entity class the table should map to.
                    return new RoomOpenHelper.ValidationResult(false, "history(qrcode.reader.repository.db.entity.HistoryEntity).\n Expected:\n" + _historyInfo + "\n Found:\n" + _historyExisting);
                }
                HashMap<String, TableInfo.Column> _createTableColumns = new HashMap<>(6);
                _createTableColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _createTableColumns.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _createTableColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                _createTableColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _createTableColumns.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, 1));
                _createTableColumns.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, 1));
                TableInfo _createTableInfo = new TableInfo("createTable", _createTableColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _createTableExisting = TableInfo.read(_db, "createTable");
                if (!_createTableInfo.equals(_createTableExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "createTable(qrcode.reader.repository.db.entity.CreateEntity).\n Expected:\n" + _createTableInfo + "\n Found:\n" + _createTableExisting);
                }
                HashMap<String, TableInfo.Column> _customqrcodeColumns = new HashMap<>(5);
                // custom_qrcode.id is nullable and has no AUTOINCREMENT, so notNull is false while
                // it still holds key position 1; because the column aliases the rowid, a null id
                // on insert still gets a number from SQLite.
                _customqrcodeColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _customqrcodeColumns.put("frontColor", new TableInfo.Column("frontColor", "INTEGER", false, 0, null, 1));
                _customqrcodeColumns.put("backColor", new TableInfo.Column("backColor", "INTEGER", false, 0, null, 1));
                _customqrcodeColumns.put("logoImage", new TableInfo.Column("logoImage", "TEXT", false, 0, null, 1));
                _customqrcodeColumns.put("backImage", new TableInfo.Column("backImage", "TEXT", false, 0, null, 1));
                TableInfo _customqrcodeInfo = new TableInfo("custom_qrcode", _customqrcodeColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _customqrcodeExisting = TableInfo.read(_db, "custom_qrcode");
                if (!_customqrcodeInfo.equals(_customqrcodeExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "custom_qrcode(qrcode.reader.repository.db.entity.CustomQRCodeEntity).\n Expected:\n" + _customqrcodeInfo + "\n Found:\n" + _customqrcodeExisting);
                }
                // logo_table and background_table have the same shape and differ only in the name
                // of the path column.
                HashMap<String, TableInfo.Column> _logotableColumns = new HashMap<>(4);
                _logotableColumns.put("isShowDelete", new TableInfo.Column("isShowDelete", "INTEGER", false, 0, null, 1));
                _logotableColumns.put("logoPath", new TableInfo.Column("logoPath", "TEXT", false, 0, null, 1));
                _logotableColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                _logotableColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                TableInfo _logotableInfo = new TableInfo("logo_table", _logotableColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _logotableExisting = TableInfo.read(_db, "logo_table");
                if (!_logotableInfo.equals(_logotableExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "logo_table(app.db.entity.LogoPathEntity).\n Expected:\n" + _logotableInfo + "\n Found:\n" + _logotableExisting);
                }
                HashMap<String, TableInfo.Column> _backgroundtableColumns = new HashMap<>(4);
                _backgroundtableColumns.put("isShowDelete", new TableInfo.Column("isShowDelete", "INTEGER", false, 0, null, 1));
                _backgroundtableColumns.put("backPath", new TableInfo.Column("backPath", "TEXT", false, 0, null, 1));
                _backgroundtableColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                _backgroundtableColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                TableInfo _backgroundtableInfo = new TableInfo("background_table", _backgroundtableColumns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo _backgroundtableExisting = TableInfo.read(_db, "background_table");
                if (!_backgroundtableInfo.equals(_backgroundtableExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "background_table(app.db.entity.BackgroundPathEntity).\n Expected:\n" + _backgroundtableInfo + "\n Found:\n" + _backgroundtableExisting);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4b1e8f0a5c2d47e39a6b8c0d1e2f3a4b", "b4a3f2e1d0c8b6a93e74d2c5a0f8e1b4");
        // A null configuration.name opens an in-memory database; the callback ties the delegate's
        // steps to whichever helper the factory returns.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Both maps are empty because there are no FTS shadow tables and no views; observers can
     * subscribe to the five listed names, and a write to one marks queries on it stale.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history", "createTable", "custom_qrcode", "logo_table", "background_table");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the database allows main-thread queries, since the
        // deletes and VACUUM below can take long.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        try {
            // All five deletes commit together, and an exception before setTransactionSuccessful
            // rolls back every table. DELETE keeps the AUTOINCREMENT counters in sqlite_sequence,
            // so once a table whose highest id was 3 is cleared, the next insert gets 4, not 1.
            beginTransaction();
            _db.execSQL("DELETE FROM `history`");
            _db.execSQL("DELETE FROM `createTable`");
            _db.execSQL("DELETE FROM `custom_qrcode`");
            _db.execSQL("DELETE FROM `logo_table`");
            _db.execSQL("DELETE FROM `background_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The FULL checkpoint copies WAL pages back into the main file so that the VACUUM that
            // follows can shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when clearAllTables was
            // called while an outer transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO interface to the converter classes it requires; every list is empty, so no
     * converter has to be supplied.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // RepositoryHolder's converters are built by the DAOs themselves, so none is provided.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(HistoryDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(CreateDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(CustomQRCodeDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(LogoDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    /**
     * Once the DAO exists it is returned without locking. The second null check inside the lock
     * stops two racing threads from each building a HistoryDaoImpl. The getters below work the
     * same way, and all of them lock on this database object.
     */
    @Override
    public HistoryDao getHistoryDao() {
        if (this.historyDao != null) {
            return this.historyDao;
        }
        synchronized (this) {
            if (this.historyDao == null) {
                this.historyDao = new HistoryDaoImpl(this);
            }
            return this.historyDao;
        }
    }

    @Override
    public CreateDao getCreateDao() {
        if (this.createDao != null) {
            return this.createDao;
        }
        synchronized (this) {
            if (this.createDao == null) {
                this.createDao = new CreateDaoImpl(this);
            }
            return this.createDao;
        }
    }

    @Override
    public CustomQRCodeDao getCustomQRCodeDao() {
        if (this.customQRCodeDao != null) {
            return this.customQRCodeDao;
        }
        synchronized (this) {
            if (this.customQRCodeDao == null) {
                this.customQRCodeDao = new CustomQRCodeDaoImpl(this);
            }
            return this.customQRCodeDao;
        }
    }

    @Override
    public LogoDao getLogoDao() {
        if (this.logoDao != null) {
            return this.logoDao;
        }
        synchronized (this) {
            if (this.logoDao == null) {
                this.logoDao = new LogoDaoImpl(this);
            }
            return this.logoDao;
        }
    }
}
