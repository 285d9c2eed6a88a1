/*
 * Stores the store's sku details in the AugmentedSkuDetails table and returns them as live lists.
 * Reads go through liveQuery, which wraps a SQL string in LiveData that re-runs on every write to
 * the table, and readAll maps the cursor rows to entities. Writes use two statements built once in
 * the constructor: the insert adapter, used by transactSkuDetails, and the canPurchase update,
 * used by setCanPurchase. Each write runs in its own transaction.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for AugmentedSkuDetails, written in the form Room generates. The two @Transaction methods
 * have no SQL of their own: they are implemented here over the insert and update statements.
 */
public final class AugmentedSkuDetailsDao_Impl implements AugmentedSkuDetailsDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AugmentedSkuDetails> insertAdapter;
    /**
     * acquire hands out the compiled statement and release returns it, so setCanPurchase releases
     * it in finally after each use.
     */
    public final SharedSQLiteStatement updateCanPurchaseStatement;

    public AugmentedSkuDetailsDao_Impl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Bind order follows the column list of createQuery.
        this.insertAdapter = new EntityInsertionAdapter<AugmentedSkuDetails>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final AugmentedSkuDetails details) {
                // canPurchase is stored as 1 or 0; readAll turns any nonzero value back into true.
                statement.bindLong(1, details.canPurchase ? 1 : 0);
                statement.bindString(2, details.sku);
                // bindText writes SQL NULL for a null field, so optional details come back as null
                // through readText.
                bindText(statement, 3, details.type);
                bindText(statement, 4, details.price);
                bindText(statement, 5, details.title);
                bindText(statement, 6, details.description);
                bindText(statement, 7, details.originalJson);
                bindText(statement, 8, details.priceAmountMicros);
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts on a unique key replace the old row
                // instead of failing.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`,`priceAmountMicros`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.updateCanPurchaseStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Changes only the flag; a sku with no row updates nothing and raises no error.
                return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
            }
        };
    }

    private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        }
        else {
            statement.bindString(index, value);
        }
    }

    private static String readText(final Cursor cursor, final int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Column indexes are looked up by name once, before the loop, so the column order of SELECT *
     * does not matter; a missing column throws before any row is read.
     */
    private List<AugmentedSkuDetails> readAll(final Cursor cursor) {
        final int canPurchaseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase");
        final int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
        final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        final int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
        final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        final int originalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");
        final int priceAmountMicrosIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priceAmountMicros");
        // An empty cursor gives an empty list, never null.
        final ArrayList<AugmentedSkuDetails> list = new ArrayList<AugmentedSkuDetails>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(new AugmentedSkuDetails(cursor.getInt(canPurchaseIndex) != 0, cursor.getString(skuIndex),
                    readText(cursor, typeIndex), readText(cursor, priceIndex), readText(cursor, titleIndex),
                    readText(cursor, descriptionIndex), readText(cursor, originalJsonIndex),
                    readText(cursor, priceAmountMicrosIndex)));
        }
        return list;
    }

    private LiveData<List<AugmentedSkuDetails>> liveQuery(final String sql) {
        // Acquired once per LiveData and shared by every re-run of the callable; it goes back to
        // the pool only in finalize, when the callable itself is collected.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        // Any write to AugmentedSkuDetails re-runs the callable and emits a fresh list.
        return this.database.getInvalidationTracker().createLiveData(new String[] { "AugmentedSkuDetails" }, false, new Callable<List<AugmentedSkuDetails>>() {
            @Override
            public List<AugmentedSkuDetails> call() throws Exception {
                final Cursor cursor = DBUtil.query(AugmentedSkuDetailsDao_Impl.this.database, query, false, null);
                try {
                    return readAll(cursor);
                }
                finally {
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<AugmentedSkuDetails>> getAllDetails() {
        return liveQuery("SELECT * FROM AugmentedSkuDetails");
    }

    @Override
    public LiveData<List<AugmentedSkuDetails>> getInAppDetails() {
        // Only rows whose type is exactly 'inapp' appear; a row with a null type shows up in
        // getAllDetails but in neither filtered list.
        return liveQuery("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'");
    }

    @Override
    public LiveData<List<AugmentedSkuDetails>> getSubscriptions() {
        return liveQuery("SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'");
    }

    @Override
    public void setCanPurchase(final String sku, final boolean canPurchase) {
        // The update runs in a transaction of its own, and the statement is released after
        // endTransaction in finally, so it returns to the shared pool even when the update throws.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.updateCanPurchaseStatement.acquire();
        statement.bindLong(1, canPurchase ? 1 : 0);
        // A null sku binds NULL, and sku = NULL is never true, so nothing is updated.
        bindText(statement, 2, sku);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.updateCanPurchaseStatement.release(statement);
        }
    }

    // Stores the store's details of one sku; a sku seen before keeps its canPurchase flag, a new
    // one can be purchased.
    @Override
    public SkuDetails transactSkuDetails(final SkuDetails skuDetails) {
        this.database.assertNotSuspendingTransaction();
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE sku = ?", 1);
        query.bindString(1, skuDetails.getSku());
        // Reading the old flag and writing the new row happen in one transaction, which commits
        // only if setTransactionSuccessful is reached.
        this.database.beginTransaction();
        try {
            boolean canPurchase = true;
            final Cursor cursor = DBUtil.query(this.database, query, false, null);
            try {
                final List<AugmentedSkuDetails> existing = readAll(cursor);
                if (!existing.isEmpty()) {
                    // If the query returns several rows, only the first row's flag is used.
                    canPurchase = existing.get(0).canPurchase;
                }
            }
            finally {
                cursor.close();
                // The query is released here, inside the transaction, because it is acquired per
                // call rather than shared.
                query.release();
            }
            // priceAmountMicros is a long in SkuDetails and is stored as its decimal text: 990000
            // becomes "990000".
            this.insertAdapter.insert(new AugmentedSkuDetails(canPurchase, skuDetails.getSku(), skuDetails.getType(),
                    skuDetails.getPrice(), skuDetails.getTitle(), skuDetails.getDescription(),
                    skuDetails.getOriginalJson(), String.valueOf(skuDetails.getPriceAmountMicros())));
            this.database.setTransactionSuccessful();
            // Returns the same object it was given, not one built from the stored row.
            return skuDetails;
        }
        finally {
            this.database.endTransaction();
        }
    }
}
