/*
 * Keeps two tables of image paths, logo_table and background_table, with the same column layout: a
 * nullable flag stored as 0/1, a nullable path, a nullable timestamp and an int id. The
 * constructor builds the insert adapters and shared delete statements once, and later calls reuse
 * them against the same database. Inserts are suspending calls run through CoroutinesRoom inside a
 * transaction. Deletes block the caller and run in their own transaction. Reads return LiveData
 * whose query runs again whenever its table is reported as changed.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.db.entity.BackgroundPathEntity;
import app.db.entity.LogoPathEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LogoDaoImpl implements LogoDao {
  // Database behind every adapter, statement and query here; each operation opens and ends its own
  // transaction on it.
  public final RoomDatabase __db;

  // Turns a LogoPathEntity into one INSERT OR REPLACE row; used only by insertLogo.
  public final EntityInsertionAdapter<LogoPathEntity> __insertionAdapterOfLogoPathEntity;

  public final EntityInsertionAdapter<BackgroundPathEntity> __insertionAdapterOfBackgroundPathEntity;

  // Compiled DELETE statements reused across calls; each use must acquire one and release it
  // afterwards.
  public final SharedSQLiteStatement __preparedStmtOfDeleteLogoById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteBackgroundById;

  public LogoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogoPathEntity = new EntityInsertionAdapter<LogoPathEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so the database picks the id; any other id is
        // written as given, and OR REPLACE overwrites a row that conflicts with it.
        return "INSERT OR REPLACE INTO `logo_table` (`isShowDelete`,`logoPath`,`timestamp`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogoPathEntity value) {
        final Integer _tmp;
        // Maps the nullable Boolean to the column: true becomes 1, false becomes 0, and null stays
        // NULL instead of being forced to a default.
        _tmp = value.showDelete == null ? null : ((value.showDelete) ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.logoPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.logoPath);
        }
        if (value.timestamp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.timestamp);
        }
        // The id is a primitive int and is always bound; a value of 0 hits the nullif in the query
        // above.
        stmt.bindLong(4, value.id);
      }
    };
    this.__insertionAdapterOfBackgroundPathEntity = new EntityInsertionAdapter<BackgroundPathEntity>(__db) {
      @Override
      public String createQuery() {
        // Same binding rules as the logo adapter, with backPath in the second column.
        return "INSERT OR REPLACE INTO `background_table` (`isShowDelete`,`backPath`,`timestamp`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackgroundPathEntity value) {
        final Integer _tmp;
        _tmp = value.showDelete == null ? null : ((value.showDelete) ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.backPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.backPath);
        }
        if (value.timestamp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.timestamp);
        }
        stmt.bindLong(4, value.id);
      }
    };
    this.__preparedStmtOfDeleteLogoById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound to the id on each call to deleteLogoById.
        final String _query = "DELETE FROM logo_table WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBackgroundById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM background_table WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertLogo(final LogoPathEntity entity,
      Continuation<? super Unit> continuation) {
    // The true flag asks for a transactional run; the coroutine suspends until the callable
    // returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful must run before endTransaction, otherwise endTransaction rolls
        // back the insert; an exception skips it and the row is discarded.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLogoPathEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteLogoById(final int id) {
    // Guards this blocking method against being called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block, so it returns to the shared pool even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogoById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error; the affected-row count is
      // ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLogoById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<LogoPathEntity>> getAllLogos() {
    // Newest first; in SQLite, rows with a NULL timestamp sort last under DESC.
    final String _sql = "SELECT * FROM logo_table ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only logo_table and runs the query in a transaction; while observed, each change to
    // that table runs call() again and emits a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"logo_table"}, true, new Callable<List<LogoPathEntity>>() {
      @Override
      public List<LogoPathEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          // getColumnIndexOrThrow fails fast if the table lacks an expected column, instead of
          // reading the wrong index.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfShowDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowDelete");
            final int _cursorIndexOfLogoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "logoPath");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<LogoPathEntity> _result = new ArrayList<LogoPathEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final LogoPathEntity _item;
              final Boolean _tmpShowDelete;
              final Integer _tmp;
              // The null check comes before getInt because getInt on NULL gives 0; this keeps
              // stored NULL as null, 0 as false and, for example, 5 as true.
              if (_cursor.isNull(_cursorIndexOfShowDelete)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfShowDelete);
              }
              _tmpShowDelete = _tmp == null ? null : _tmp != 0;
              final String _tmpLogoPath;
              if (_cursor.isNull(_cursorIndexOfLogoPath)) {
                _tmpLogoPath = null;
              } else {
                _tmpLogoPath = _cursor.getString(_cursorIndexOfLogoPath);
              }
              final Long _tmpTimestamp;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmpTimestamp = null;
              } else {
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              final int _tmpId;
              // id is read with no null check, since the entity takes a primitive int.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              _item = new LogoPathEntity(_tmpShowDelete,_tmpLogoPath,_tmpTimestamp,_tmpId);
              _result.add(_item);
            }
            // Marked successful only after every row is mapped; a mapping failure rolls back the
            // read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed even when a column lookup or row mapping throws.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled query object once this callable is finalized, since the LiveData may
      // run the query many times.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteBackgroundById(final int id) {
    // Same flow as deleteLogoById, against background_table.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBackgroundById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an id that is not present is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBackgroundById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<BackgroundPathEntity>> getAllBackgrounds() {
    // Same newest-first ordering as getAllLogos, with NULL timestamps last.
    final String _sql = "SELECT * FROM background_table ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tracks only background_table, so logo changes never trigger this query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"background_table"}, true, new Callable<List<BackgroundPathEntity>>() {
      @Override
      public List<BackgroundPathEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfShowDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowDelete");
            final int _cursorIndexOfBackPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backPath");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final List<BackgroundPathEntity> _result = new ArrayList<BackgroundPathEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BackgroundPathEntity _item;
              final Boolean _tmpShowDelete;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfShowDelete)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfShowDelete);
              }
              // Same three-way mapping as for logos: NULL to null, 0 to false, any other value to
              // true.
              _tmpShowDelete = _tmp == null ? null : _tmp != 0;
              final String _tmpBackPath;
              if (_cursor.isNull(_cursorIndexOfBackPath)) {
                _tmpBackPath = null;
              } else {
                _tmpBackPath = _cursor.getString(_cursorIndexOfBackPath);
              }
              final Long _tmpTimestamp;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmpTimestamp = null;
              } else {
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              // Arguments follow the entity constructor order: flag, path, timestamp, id.
              _item = new BackgroundPathEntity(_tmpShowDelete,_tmpBackPath,_tmpTimestamp,_tmpId);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertBackground(final BackgroundPathEntity entity,
      Continuation<? super Unit> continuation) {
    // Mirrors insertLogo: suspends until the background row is written in its own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A background with id 0 gets a new id from the database; any other id overwrites the
          // row it conflicts with.
          __insertionAdapterOfBackgroundPathEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
