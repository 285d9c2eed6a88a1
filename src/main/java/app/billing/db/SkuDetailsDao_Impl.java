/*
 * Implements SkuDetailsDao. Each Purchase is turned into text by purchaseConverter on the way in
 * and back into a Purchase on the way out. Inserts and deletes run in their own transactions over
 * statements built once in the constructor. getPurchases is a blocking read without a transaction.
 */
package app.billing.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for purchase_table, written in the form Room generates. LocalBillingDb_Impl registers no type
 * converters, so this class converts purchases with its own {@link PurchaseConverter}.
 */
public final class SkuDetailsDao_Impl implements SkuDetailsDao {
    public final RoomDatabase database;
    /**
     * One converter instance is used for binding, deleting and reading, so writes and reads use
     * the same text form.
     */
    public final PurchaseConverter purchaseConverter = new PurchaseConverter();
    public final EntityInsertionAdapter<Purchase> insertAdapter;
    public final SharedSQLiteStatement deleteStatement;
    public final SharedSQLiteStatement deleteAllStatement;

    public SkuDetailsDao_Impl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // id is left to AUTOINCREMENT; only the converted purchase is bound.
        this.insertAdapter = new EntityInsertionAdapter<Purchase>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final Purchase purchase) {
                statement.bindString(1, SkuDetailsDao_Impl.this.purchaseConverter.fromPurchase(purchase));
            }

            @Override
            public String createQuery() {
                // OR REPLACE means an insert that conflicts on a unique key replaces the old row
                // rather than failing.
                return "INSERT OR REPLACE INTO `purchase_table` (`data`) VALUES (?)";
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchase_table WHERE data = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchase_table";
            }
        };
    }

    @Override
    public void insert(final Purchase... purchases) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All purchases of one call are written in a single transaction: if one fails, none is
            // kept, and an empty array inserts nothing.
            this.insertAdapter.insert(purchases);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final Purchase purchase) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.deleteStatement.acquire();
        // The purchase is converted before the transaction starts; the delete removes every row
        // holding that exact text, and none if nothing matches.
        statement.bindString(1, this.purchaseConverter.fromPurchase(purchase));
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteStatement.release(statement);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // Empties the table; the statement goes back to the pool in finally even if the delete
        // throws.
        final SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(statement);
        }
    }

    @Override
    public List<CachedPurchase> getPurchases() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM purchase_table", 0);
        this.database.assertNotSuspendingTransaction();
        // Runs outside any transaction; the cursor and the query are both released in finally.
        final Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            final ArrayList<CachedPurchase> list = new ArrayList<CachedPurchase>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each stored text is turned back into a Purchase by the same converter that wrote
                // it.
                final CachedPurchase cachedPurchase = new CachedPurchase(this.purchaseConverter.toPurchase(cursor.getString(dataIndex)));
                // id is set after construction, since CachedPurchase takes only the purchase; this
                // keeps the row's generated key.
                cachedPurchase.id = cursor.getInt(idIndex);
                list.add(cachedPurchase);
            }
            return list;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
}
