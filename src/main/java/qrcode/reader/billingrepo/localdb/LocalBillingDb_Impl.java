/*
 * Room database implementation for three billing tables: it creates them, checks their layout
 * against the expected schema on open, tracks them for change notifications, empties them on
 * request and hands out one lazily built DAO of each kind. createOpenHelper wires a RoomOpenHelper
 * delegate into the configured SQLite helper factory, so table creation, migration hooks and
 * schema checks run when the database is opened. The DAO getters share this object's lock and the
 * volatile fields, and clearAllTables must be called off the main thread.
 */
package qrcode.reader.billingrepo.localdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.billing.db.AugmentedSkuDetailsDao;
import app.billing.db.AugmentedSkuDetailsDao_Impl;
import app.billing.db.PurchaseDao;
import app.billing.db.PurchaseDao_Impl;
import app.billing.db.SkuDetailsDao;
import app.billing.db.SkuDetailsDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalBillingDb_Impl extends LocalBillingDb {
    /**
     * Each DAO field is volatile so that the unlocked first read in its getter sees an instance
     * fully built under the lock; null means not built yet.
     */
    public volatile SkuDetailsDao skuDetailsDao;
    public volatile AugmentedSkuDetailsDao augmentedSkuDao;
    public volatile PurchaseDao premiumVipDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 3. RoomOpenHelper compares the hash stored in room_master_table with the
        // first hash passed at the end and also accepts the second, so the first must equal the
        // one createAllTables writes.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, (new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types, nullability and primary keys here must match onValidateSchema
                // exactly, or the next open reports a mismatch.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, `priceAmountMicros` TEXT, PRIMARY KEY(`sku`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_vip` (`sku` TEXT NOT NULL, `purchased` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row, id 42, holding the identity hash; INSERT
                // OR REPLACE keeps it to that one row if creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '76acd2dd9cca92e357c36d16c1aeccb3')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
                _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
                _db.execSQL("DROP TABLE IF EXISTS `premium_vip`");
                // After the drops, each registered callback is told of the destructive migration;
                // mCallbacks is checked for null first because it can be unset.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker set up before user
                // callbacks run, so those callbacks can already query and observe the tables.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears any FTS content-sync triggers before a migration changes the tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each column is given as name, SQL type, not-null flag, position in the primary
                // key (0 means not in it, 1 the first key column), default value and origin; for
                // example sku is TEXT, not null, key position 1, matching PRIMARY KEY(`sku`).
                HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<>(8);
                _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, 1));
                _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
                _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
                _columnsAugmentedSkuDetails.put("priceAmountMicros", new TableInfo.Column("priceAmountMicros", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<>(0);
                TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
                // TableInfo.read inspects the table as it exists in the file, and equals compares
                // columns, foreign keys and indices, so one changed type or an extra column fails
                // the check.
                TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
                // Tables are checked in a fixed order, and the first mismatch is returned with the
                // expected and found layouts in its message; later tables are then not read.
                if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(qrcode.reader.billingrepo.localdb.AugmentedSkuDetails).\n Expected:\n" + _infoAugmentedSkuDetails + "\n Found:\n" + _existingAugmentedSkuDetails);
                } else {
                    HashMap<String, TableInfo.Column> _columnsPurchaseTable = new HashMap<>(2);
                    _columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                    _columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseTable = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesPurchaseTable = new HashSet<>(0);
                    TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
                    TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
                    if (!_infoPurchaseTable.equals(_existingPurchaseTable)) {
                        return new RoomOpenHelper.ValidationResult(false, "purchase_table(qrcode.reader.billingrepo.localdb.CachedPurchase).\n Expected:\n" + _infoPurchaseTable + "\n Found:\n" + _existingPurchaseTable);
                    } else {
                        HashMap<String, TableInfo.Column> _columnsPremiumVip = new HashMap<>(3);
                        _columnsPremiumVip.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, 1));
                        _columnsPremiumVip.put("purchased", new TableInfo.Column("purchased", "INTEGER", true, 0, null, 1));
                        _columnsPremiumVip.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        HashSet<TableInfo.ForeignKey> _foreignKeysPremiumVip = new HashSet<>(0);
                        HashSet<TableInfo.Index> _indicesPremiumVip = new HashSet<>(0);
                        TableInfo _infoPremiumVip = new TableInfo("premium_vip", _columnsPremiumVip, _foreignKeysPremiumVip, _indicesPremiumVip);
                        TableInfo _existingPremiumVip = TableInfo.read(_db, "premium_vip");
                        if (!_infoPremiumVip.equals(_existingPremiumVip)) {
                            return new RoomOpenHelper.ValidationResult(false, "premium_vip(qrcode.reader.billingrepo.localdb.PremiumVip).\n Expected:\n" + _infoPremiumVip + "\n Found:\n" + _existingPremiumVip);
                        } else {
                            // Validation passes, with no message, only when all three tables
                            // match.
                            return new RoomOpenHelper.ValidationResult(true, null);
                        }
                    }
                }
            }
        }), "76acd2dd9cca92e357c36d16c1aeccb3", "f2cede02dede19aa31ee92b00ee37eec");
        // The factory from the configuration builds the SQLite helper under the configured file
        // name, with the Room callback above attached.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so the tracker observes just the three
        // named tables, and a write to any of them notifies that table's observers.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"AugmentedSkuDetails", "purchase_table", "premium_vip"});
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below
        // block.
        assertNotMainThread();
        SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();

        try {
            // The three deletes share one transaction, so either all tables are emptied or, if one
            // fails, none are.
            beginTransaction();
            _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
            _db.execSQL("DELETE FROM `purchase_table`");
            _db.execSQL("DELETE FROM `premium_vip`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // Runs in finally, even if a delete throws: the full WAL checkpoint writes the log
            // back into the main file, and the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this step is skipped when the caller
            // holds an outer transaction that the one ended above was nested in.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    public AugmentedSkuDetailsDao augmentedSkuDao() {
        // Double-checked lazy build: the unlocked read serves the common case, and the second null
        // check under the lock keeps two threads from each building an instance.
        if (this.augmentedSkuDao != null) {
            return this.augmentedSkuDao;
        } else {
            synchronized(this) {
                if (this.augmentedSkuDao == null) {
                    this.augmentedSkuDao = new AugmentedSkuDetailsDao_Impl(this);
                }

                return this.augmentedSkuDao;
            }
        }
    }

    @Override
    public PurchaseDao purchaseDao() {
        // Same pattern for the PurchaseDao, cached in premiumVipDao.
        if (this.premiumVipDao != null) {
            return this.premiumVipDao;
        } else {
            synchronized(this) {
                if (this.premiumVipDao == null) {
                    this.premiumVipDao = new PurchaseDao_Impl(this);
                }

                return this.premiumVipDao;
            }
        }
    }

    @Override
    public SkuDetailsDao skuDetailsDao() {
        // Same pattern for the SkuDetailsDao.
        if (this.skuDetailsDao != null) {
            return this.skuDetailsDao;
        } else {
            synchronized(this) {
                if (this.skuDetailsDao == null) {
                    this.skuDetailsDao = new SkuDetailsDao_Impl(this);
                }

                return this.skuDetailsDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list, meaning none of them needs a type converter.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(SkuDetailsDao.class, Collections.emptyList());
        _typeConvertersMap.put(AugmentedSkuDetailsDao.class, Collections.emptyList());
        _typeConvertersMap.put(PurchaseDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }
}
