/*
 * Stores and reads purchase records in the Room table Purchase, whose six columns are
 * purchase_token, sku, purchase_time, order_id, jwt and flags. Rows are written in bulk by
 * insertAll, changed one column group at a time by the update methods, and read either once
 * through getItems or continuously through observeItems. On insert, getTitle, getUrl,
 * getTimestamp, getSubtitle, getCategory and getFlags fill those columns in that order, and both
 * readers pass the columns to the ResourceItem constructor in that same order. Every write runs
 * its single statement inside its own transaction on the shared RoomDatabase, and the compiled
 * statements are pooled per field and must be released after use.
 */
package app.core;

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

public final class PurchaseDao extends ItemDao {
  private final RoomDatabase db;
  /**
   * Binds one ResourceItem per row into the INSERT OR REPLACE query and is driven only by
   * insertAll.
   */
  private final EntityInsertionAdapter<ResourceItem> insertionAdapter;
  /**
   * Each SharedSQLiteStatement hands out one reusable compiled statement, so every acquire must be
   * paired with a release; each update method below does this in its finally block, even when
   * execution throws.
   */
  private final SharedSQLiteStatement updateSkuByTokenStatement;
  private final SharedSQLiteStatement updateOrderIdStatement;
  private final SharedSQLiteStatement updatePurchaseTimeStatement;
  private final SharedSQLiteStatement updateJwtByTokenStatement;
  private final SharedSQLiteStatement updateJwtBySkuStatement;
  private final SharedSQLiteStatement updateJwtAndFlagsStatement;
  private final SharedSQLiteStatement updateFlagsStatement;

  public PurchaseDao(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ResourceItem>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that an incoming row which conflicts with an existing row on a unique
        // key deletes that row first. Within one insertAll list, a later duplicate therefore
        // overwrites an earlier one instead of failing the batch.
        return "INSERT OR REPLACE INTO `Purchase` (`purchase_token`,`sku`,`purchase_time`,`order_id`,`jwt`,`flags`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceItem value) {
        // Android's bindString rejects null, so each nullable string takes an explicit bindNull
        // branch and ends up as SQL NULL.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        // Timestamp and flags are primitives, so they are bound directly with no null branch.
        stmt.bindLong(3, value.getTimestamp());
        if (value.getSubtitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubtitle());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        stmt.bindLong(6, value.getFlags());
      }
    };
    this.updateSkuByTokenStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET sku=? WHERE purchase_token = ?";
      }
    };
    this.updateOrderIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET order_id=? WHERE purchase_token = ?";
      }
    };
    this.updatePurchaseTimeStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET purchase_time=? WHERE purchase_token = ?";
      }
    };
    this.updateJwtByTokenStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET jwt=? WHERE purchase_token = ?";
      }
    };
    this.updateJwtBySkuStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // Matches on sku rather than on the token, so every row sharing that sku receives the same
        // jwt.
        return "UPDATE purchase SET jwt=? WHERE sku = ?";
      }
    };
    // Applies to every row in the table.
    this.updateJwtAndFlagsStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET jwt=?, flags=?";
      }
    };
    this.updateFlagsStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "UPDATE purchase SET flags=? WHERE purchase_token = ?";
      }
    };
  }

  @Override
  public List<ResourceItem> getItems() {
    final String _sql = "SELECT * FROM Purchase";
    // The query has zero bind arguments. The pooled RoomSQLiteQuery is returned in the finally
    // block, and it must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Columns are looked up by name rather than by position, so the result does not depend on
      // the table's column order. A missing column throws here, before any row is read.
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // The cursor's row count sizes the list up front. An empty table yields an empty list, never
      // null.
      final List<ResourceItem> _result = new ArrayList<ResourceItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpSku;
        _tmpSku = _cursor.getString(_cursorIndexOfSku);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpSubtitle;
        _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        final String _tmpCategory;
        // Only jwt is defaulted. For example, a row whose jwt is NULL reaches the constructor as
        // "", while a NULL sku or order_id is passed through as whatever getString returns.
        _tmpCategory = _cursor.isNull(_cursorIndexOfCategory) ? "" : _cursor.getString(_cursorIndexOfCategory);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final ResourceItem _item;
        _item = new ResourceItem(_tmpSku,_tmpTitle,_tmpTimestamp,_tmpSubtitle,_tmpCategory,_tmpFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<ResourceItem> resourceItems) {
    db.assertNotSuspendingTransaction();
    // All inserts share one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful and the whole list is rolled back, so a partial batch is never
    // kept.
    db.beginTransaction();
    try {
      insertionAdapter.insert(resourceItems);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateStringByKey(String key, String value) {
    db.assertNotSuspendingTransaction();
    // The first argument is matched against sku and the second is written to jwt, which is the
    // reverse of the SQL placeholder order, so the bindings below are swapped to line up.
    final SupportSQLiteStatement _stmt = updateJwtBySkuStatement.acquire();
    int _argIndex = 1;
    if (value == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, value);
    }
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    // The transaction commits only when setTransactionSuccessful has run. executeUpdateDelete's
    // affected-row count is discarded here and in the other update methods, so a key that matches
    // nothing fails silently.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release comes after endTransaction so that the statement is not handed to another caller
      // while this transaction is still open.
      updateJwtBySkuStatement.release(_stmt);
    }
  }

  @Override
  public void saveItem(String sku, String purchaseToken) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateSkuByTokenStatement.acquire();
    int _argIndex = 1;
    if (purchaseToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, purchaseToken);
    }
    _argIndex = 2;
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateSkuByTokenStatement.release(_stmt);
    }
  }

  @Override
  public void renameItem(String sku, String orderId) {
    db.assertNotSuspendingTransaction();
    // Sets order_id on rows whose purchase_token equals the first argument.
    final SupportSQLiteStatement _stmt = updateOrderIdStatement.acquire();
    int _argIndex = 1;
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    _argIndex = 2;
    if (sku == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sku);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateOrderIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateStringField(String jwt, String purchaseToken) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateJwtByTokenStatement.acquire();
    int _argIndex = 1;
    if (purchaseToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, purchaseToken);
    }
    _argIndex = 2;
    if (jwt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jwt);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateJwtByTokenStatement.release(_stmt);
    }
  }

  @Override
  public void updateLongField(final String purchaseToken, final long time) {
    db.assertNotSuspendingTransaction();
    // Writes purchase_time for the row whose purchase_token matches. The long is bound without
    // conversion, so it is stored exactly as passed.
    final SupportSQLiteStatement _stmt = updatePurchaseTimeStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    if (purchaseToken == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, purchaseToken);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updatePurchaseTimeStatement.release(_stmt);
    }
  }

  @Override
  public void updateIntField(String jwt, final int flags) {
    db.assertNotSuspendingTransaction();
    // Because this statement has no WHERE clause, passing a null jwt clears the column on all
    // rows. For example, after updateIntField(null, 0), getItems returns "" as the jwt of every
    // item and 0 as every item's flags.
    final SupportSQLiteStatement _stmt = updateJwtAndFlagsStatement.acquire();
    int _argIndex = 1;
    if (jwt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, jwt);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, flags);
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateJwtAndFlagsStatement.release(_stmt);
    }
  }

  @Override
  public void updateIntByKey(String key, final int value) {
    db.assertNotSuspendingTransaction();
    // Only flags changes, and only on rows whose purchase_token equals key. A null key binds NULL,
    // and since NULL never equals anything in SQL, no row is updated.
    final SupportSQLiteStatement _stmt = updateFlagsStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, value);
    _argIndex = 2;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      updateFlagsStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ResourceItem>> observeItems() {
    final String _sql = "SELECT * FROM Purchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns call whenever the invalidation tracker reports a change to the Purchase
    // table while the LiveData has active observers. The false argument means each evaluation does
    // not open its own transaction.
    return db.getInvalidationTracker().createLiveData(new String[] {"Purchase"}, false, new Callable<List<ResourceItem>>() {
      @Override
      public List<ResourceItem> call() {
        // Every evaluation reuses the same acquired query, so unlike getItems it is not released
        // after each read.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "jwt");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final List<ResourceItem> _result = new ArrayList<ResourceItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpSubtitle;
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            final String _tmpCategory;
            // The same NULL-to-"" default as getItems keeps both readers consistent for jwt.
            _tmpCategory = _cursor.isNull(_cursorIndexOfCategory) ? "" : _cursor.getString(_cursorIndexOfCategory);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            final ResourceItem _item;
            _item = new ResourceItem(_tmpSku,_tmpTitle,_tmpTimestamp,_tmpSubtitle,_tmpCategory,_tmpFlags);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per evaluation, which leaves the shared query usable for the
          // next invalidation.
          _cursor.close();
        }
      }

      // The query is shared by every evaluation, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
