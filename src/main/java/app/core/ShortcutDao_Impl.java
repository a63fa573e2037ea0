/*
 * Reads and writes rows of table Oc through a RoomDatabase, each write in its own transaction.
 * Records go in through a prepared insertion adapter or a shared statement, come back as
 * SaveRecord arrays for a date range, and can be retagged by id, counted or all deleted. Shared
 * statements are acquired per call and released in finally, so a failed call still returns them
 * for reuse.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dralalio.launcher.savesystem.sql.FeedItemRef;
import java.util.List;

/**
 * Data access for the launch history table Oc, written by hand in the form Room generates.
 */
public final class ShortcutDao_Impl implements ShortcutDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SaveRecord> __insertionAdapterOfSaveRecord;

  private final SharedSQLiteStatement __preparedStmtOfInsertRef;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ShortcutDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Fields map by position: rowId to date, payload id to item_id, payload infoId to item_type
    // and timestamp to flags; query reads them back the same way.
    this.__insertionAdapterOfSaveRecord = new EntityInsertionAdapter<SaveRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict throw; the exception skips setTransactionSuccessful, so
        // the transaction ends without committing the insert.
        return "INSERT OR ABORT INTO `Oc` (`date`,`item_id`,`item_type`,`flags`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SaveRecord entity) {
        statement.bindLong(1, entity.getRowId());
        statement.bindLong(2, entity.getPayload().getId());
        statement.bindLong(3, entity.getPayload().getInfoId());
        statement.bindLong(4, entity.getTimestamp());
      }
    };
    // A ref is stored as a launch of that item at the current time.
    this.__preparedStmtOfInsertRef = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE swaps out any row that clashes on a unique key instead of failing; flags is
        // fixed at 1.
        return "INSERT OR REPLACE INTO Oc (date, item_id, item_type, flags) VALUES (?, ?, ?, 1)";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Oc";
      }
    };
  }

  @Override
  public void insert(final SaveRecord obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSaveRecord.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRef(final int rowId, final int position) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertRef.acquire();
    // The date is taken at call time in milliseconds; rowId and position fill item_id and
    // item_type.
    _stmt.bindLong(1, System.currentTimeMillis());
    _stmt.bindLong(2, rowId);
    _stmt.bindLong(3, position);
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement goes back even when executeInsert throws.
      __preparedStmtOfInsertRef.release(_stmt);
    }
  }

  @Override
  public SaveRecord[] query(final long startPos, final long pageSize) {
    // BETWEEN includes both bounds: with 100 and 200, rows dated 100 through 200 come back, oldest
    // first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Oc WHERE date BETWEEN ? AND ? ORDER BY date", 2);
    _statement.bindLong(1, startPos);
    _statement.bindLong(2, pageSize);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfInfoId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // The array is sized from the cursor's row count before reading, and each row fills the next
      // slot in order.
      final SaveRecord[] _result = new SaveRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final FeedItemRef _tmpPayload = new FeedItemRef(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfInfoId));
        _result[_index] = new SaveRecord(_cursor.getLong(_cursorIndexOfRowId), _tmpPayload, _cursor.getLong(_cursorIndexOfTimestamp));
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void markDeleted(final List<Integer> ids, final int type) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only rows whose item_type is still 0 are changed, so rows already given another type keep
    // it.
    _stringBuilder.append("UPDATE Oc SET item_type = ? WHERE item_type = 0 AND item_id IN (");
    // One placeholder per id: ids [5, 9] with type 3 give "IN (?,?)" and bind 3, 5, 9 in that
    // order.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    _stmt.bindLong(1, type);
    // Placeholder 1 holds the new type, so the ids bind from index 2 on.
    int _argIndex = 2;
    for (Integer _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long count() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM Oc", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A cursor without a first row yields 0.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertRefs(final java.util.List<FeedItemRef> refs) {
    // Delegates to the default implementation declared in the ShortcutDao interface.
    ShortcutDao.DefaultImpls.insertRefs(this, refs);
  }
}
