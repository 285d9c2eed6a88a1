/*
 * Implements PurchaseDao over a RoomDatabase. The writes go through an insert adapter and a shared
 * DELETE statement, both built once in the constructor, and each write runs in its own
 * transaction. getPremiumVips wraps a SELECT in LiveData that re-runs whenever premium_vip
 * changes. The blocking methods first assert that they are not called inside a suspending
 * transaction.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for premium_vip, written in the form Room generates.
 */
public final class PurchaseDao_Impl implements PurchaseDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<PremiumVip> insertAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public PurchaseDao_Impl(final RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Bind order follows the column list: sku, purchased, id.
        this.insertAdapter = new EntityInsertionAdapter<PremiumVip>(roomDatabase) {
            @Override
            public void bind(final SupportSQLiteStatement statement, final PremiumVip premiumVip) {
                // A null sku is stored as SQL NULL and read back as null.
                if (premiumVip.sku == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, premiumVip.sku);
                }
                statement.bindLong(2, premiumVip.purchased);
                // id is bound too, so a PremiumVip with the default id 1 replaces the existing row
                // rather than adding another.
                statement.bindLong(3, premiumVip.id);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `premium_vip` (`sku`,`purchased`,`id`) VALUES (?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM premium_vip";
            }
        };
    }

    @Override
    public void insert(final PremiumVip premiumVip) {
        this.database.assertNotSuspendingTransaction();
        // The insert commits only through setTransactionSuccessful; an exception skips that call,
        // and endTransaction rolls the insert back.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(premiumVip);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is borrowed from the shared pool and returned after endTransaction in
        // finally, so a failed delete still gives it back.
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
    public LiveData<List<PremiumVip>> getPremiumVips() {
        // Acquired once and reused by every re-run; finalize returns it when the callable is
        // collected.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM premium_vip", 0);
        // Any write to premium_vip re-runs the callable and emits a fresh list.
        return this.database.getInvalidationTracker().createLiveData(new String[] { "premium_vip" }, false, new Callable<List<PremiumVip>>() {
            @Override
            public List<PremiumVip> call() throws Exception {
                final Cursor cursor = DBUtil.query(PurchaseDao_Impl.this.database, query, false, null);
                try {
                    final int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
                    final int purchasedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "purchased");
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    // An empty table yields an empty list, not null.
                    final ArrayList<PremiumVip> list = new ArrayList<PremiumVip>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String sku = cursor.isNull(skuIndex) ? null : cursor.getString(skuIndex);
                        final PremiumVip premiumVip = new PremiumVip(sku, cursor.getInt(purchasedIndex));
                        // The constructor always sets id to 1, so the stored id is copied over it
                        // afterwards; without this, a row with any other id would read back as 1.
                        premiumVip.id = cursor.getInt(idIndex);
                        list.add(premiumVip);
                    }
                    return list;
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
}
