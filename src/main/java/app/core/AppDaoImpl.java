/*
 * Stores and reads rows of the SQLite table App for a RoomDatabase, turning them into AppRecord
 * objects and into the narrower AppSummary, AppVersion, Integer, int[] and byte[] results. Each
 * read acquires a pooled RoomSQLiteQuery, binds arguments by 1-based position, runs it through
 * DBUtil.query, copies columns looked up by name, then closes the cursor and releases the query in
 * finally. Each write runs between beginTransaction and endTransaction and calls
 * setTransactionSuccessful only after its statement returns, so a throw rolls the write back. The
 * only shared state is the database handle plus the adapters and shared statements that the
 * constructor builds once and later calls reuse.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

/**
 * Implements the abstract AppDao operations against the App table. Reads open a fresh cursor per
 * call, and each write begins its own transaction, so a write made while a caller already holds a
 * transaction nests inside it and commits or rolls back together with that outer transaction.
 */
public final class AppDaoImpl extends AppDao {
  /**
   * Database handle through which every query, compiled statement and transaction in this class
   * runs; the adapters and shared statements below are bound to this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Insertion adapter whose statement is INSERT OR REPLACE; insertReplaceAll writes through it.
   */
  private final EntityInsertionAdapter<AppRecord> __insertAdapterOfAppRecord;

  /**
   * Second insertion adapter with the same bindings but INSERT OR ABORT; insert writes through it,
   * so a conflicting row raises an exception instead of overwriting.
   */
  private final EntityInsertionAdapter<AppRecord> __insertAdapterOfAppRecord_1;

  /**
   * Update adapter used by update and both updateAll overloads; it rewrites all seventeen columns
   * of the row whose id equals the record's getPosition().
   */
  private final EntityDeletionOrUpdateAdapter<AppRecord> __updateAdapterOfAppRecord;

  /**
   * Reusable statement for updateUsage; acquire and release around each call let the compiled SQL
   * serve many calls instead of being compiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

  /**
   * Reusable statement for deleteAll, acquired and released around each call in the same way as
   * the usage statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Parameters are bound in the column order of createQuery: 1 is icon from data, 2 label from
    // title, 3 normalized_label from subtitle, 4 id from getPosition(), 5 package_name from
    // getArtist(), 6 class_name from getAlbum(). Reordering either the binds or the column list
    // without the other writes values into the wrong columns.
    this.__insertAdapterOfAppRecord = new EntityInsertionAdapter<AppRecord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AppRecord entity) {
        // Reference fields are tested for null first, so a null field is stored as SQL NULL
        // through bindNull rather than passed to bindBlob or bindString; the primitive getters
        // further down go straight to bindLong, with int values widened to long.
        if (entity.data == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.data);
        }
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.title);
        }
        if (entity.subtitle == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subtitle);
        }
        // getPosition() supplies the value for the id column; the nullif in the query decides what
        // a zero becomes.
        statement.bindLong(4, entity.getPosition());
        if (entity.getArtist() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArtist());
        }
        if (entity.getAlbum() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAlbum());
        }
        // Parameters 7 to 17 map in order to user, flags, icon_color, version_code, install_date,
        // added_to_db_date, last_updated_date, usage, rank, store_cat and categories.
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getWidth());
        statement.bindLong(9, entity.getHeight());
        statement.bindLong(10, entity.getCreated());
        statement.bindLong(11, entity.getModified());
        statement.bindLong(12, entity.getOffset());
        statement.bindLong(13, entity.getExpires());
        statement.bindLong(14, entity.getRating());
        statement.bindLong(15, entity.getCount());
        statement.bindLong(16, entity.getPriority());
        statement.bindLong(17, entity.getSize());
      }

      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and passes any other value unchanged, so a
        // record whose getPosition() is 0 is written with a NULL id while one returning 42 is
        // written with id 42. Under OR REPLACE a row that breaks a uniqueness constraint removes
        // the stored row it collides with before the new one is written.
        return "INSERT OR REPLACE INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // This adapter binds the same seventeen parameters in the same order as the first one; a
    // column added or moved must change both bind methods and both queries together.
    this.__insertAdapterOfAppRecord_1 = new EntityInsertionAdapter<AppRecord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AppRecord entity) {
        if (entity.data == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.data);
        }
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.title);
        }
        if (entity.subtitle == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subtitle);
        }
        statement.bindLong(4, entity.getPosition());
        if (entity.getArtist() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArtist());
        }
        if (entity.getAlbum() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAlbum());
        }
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getWidth());
        statement.bindLong(9, entity.getHeight());
        statement.bindLong(10, entity.getCreated());
        statement.bindLong(11, entity.getModified());
        statement.bindLong(12, entity.getOffset());
        statement.bindLong(13, entity.getExpires());
        statement.bindLong(14, entity.getRating());
        statement.bindLong(15, entity.getCount());
        statement.bindLong(16, entity.getPriority());
        statement.bindLong(17, entity.getSize());
      }

      @Override
      public String createQuery() {
        // Differs from the first adapter's query only in OR ABORT, which stops the statement with
        // an exception on a uniqueness conflict instead of replacing the stored row.
        return "INSERT OR ABORT INTO `App` (`icon`,`label`,`normalized_label`,`id`,`package_name`,`class_name`,`user`,`flags`,`icon_color`,`version_code`,`install_date`,`added_to_db_date`,`last_updated_date`,`usage`,`rank`,`store_cat`,`categories`) VALUES (?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // The delete adapter is created but never kept.
    new EntityDeletionOrUpdateAdapter<AppRecord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AppRecord entity) {
        statement.bindLong(1, entity.getPosition());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `App` WHERE `id` = ?";
      }
    };
    // The seventeen SET values are bound exactly as in the insert adapters, and one extra
    // parameter follows for the WHERE clause.
    this.__updateAdapterOfAppRecord = new EntityDeletionOrUpdateAdapter<AppRecord>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final AppRecord entity) {
        if (entity.data == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, entity.data);
        }
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.title);
        }
        if (entity.subtitle == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.subtitle);
        }
        // Unlike the inserts, the id is bound here without nullif, so the SET writes the same
        // value the WHERE clause matches on and the row keeps its id.
        statement.bindLong(4, entity.getPosition());
        if (entity.getArtist() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getArtist());
        }
        if (entity.getAlbum() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAlbum());
        }
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getWidth());
        statement.bindLong(9, entity.getHeight());
        statement.bindLong(10, entity.getCreated());
        statement.bindLong(11, entity.getModified());
        statement.bindLong(12, entity.getOffset());
        statement.bindLong(13, entity.getExpires());
        statement.bindLong(14, entity.getRating());
        statement.bindLong(15, entity.getCount());
        statement.bindLong(16, entity.getPriority());
        statement.bindLong(17, entity.getSize());
        // Parameter 18 binds getPosition() a second time for WHERE id = ?, so the row to change is
        // found by the id the record already carries.
        statement.bindLong(18, entity.getPosition());
      }

      @Override
      public String createQuery() {
        // With OR ABORT a constraint violation throws; the calling method then skips
        // setTransactionSuccessful and endTransaction rolls the change back.
        return "UPDATE OR ABORT `App` SET `icon` = ?,`label` = ?,`normalized_label` = ?,`id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`flags` = ?,`icon_color` = ?,`version_code` = ?,`install_date` = ?,`added_to_db_date` = ?,`last_updated_date` = ?,`usage` = ?,`rank` = ?,`store_cat` = ?,`categories` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new usage value and parameter 2 the row id, which is the order
        // updateUsage binds them in.
        final String _query = "UPDATE App SET usage = (?) WHERE id = (?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, executing this removes every row of App.
        final String _query = "DELETE FROM App";
        return _query;
      }
    };
  }

  /**
   * Looks up the row with the given id and returns it as a record, or null when no row has that
   * id.
   */
  @Override
  public AppRecord getById(final int id) {
    final String _sql = "SELECT * FROM App WHERE id = (?)";
    // acquire hands out a pooled query object with room for one argument; it must be released
    // after use, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's check that this blocking read is not being made from inside a suspending transaction;
    // it runs before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to copy the cursor, and null means no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read, and
      // getColumnIndexOrThrow throws when a name is missing, so a schema without any of these
      // seventeen columns fails here instead of reading the wrong data.
      final int _columnIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _columnIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _columnIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord _result;
      // moveToFirst returns false on an empty result, which yields null; when it succeeds only
      // that first row is read.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        // package_name and class_name are read behind an isNull check so a NULL column becomes a
        // null String; the numeric columns below are read with getInt or getLong and no such
        // check.
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        // The user column is read as a long and goes into the constructor slot named duration,
        // while flags and icon_color are read as int.
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_columnIndexOfCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_columnIndexOfModified);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_columnIndexOfOffset);
        final long _tmpExpires;
        _tmpExpires = _cursor.getLong(_columnIndexOfExpires);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        // The constructor takes id, then package_name and class_name, then user, flags,
        // icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage,
        // rank, store_cat and categories, in that order.
        _result = new AppRecord(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpCreated,_tmpModified,_tmpOffset,_tmpExpires,_tmpRating,_tmpCount,_tmpPriority,_tmpSize);
        // data, title and subtitle are not constructor arguments, so they are assigned on the new
        // object afterwards; of the three, only the icon blob is checked for NULL before being
        // read.
        _result.data = _cursor.isNull(_columnIndexOfData) ? null : _cursor.getBlob(_columnIndexOfData);
        _result.title = _cursor.getString(_columnIndexOfTitle);
        _result.subtitle = _cursor.getString(_columnIndexOfSubtitle);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object is passed to release in finally, so both
      // happen even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the row for a package, class and user triple. SQL equality with NULL is never true, so a
   * null packageName or className binds NULL and the method returns null even if rows with NULL in
   * those columns exist.
   */
  @Override
  public AppRecord getByPackageClassUser(final String packageName,
      final String className, final long user) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    // user is bound last, as a long, to match the third placeholder.
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _columnIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _columnIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord _result;
      // Only the first matching row becomes a record; if several rows share the triple, the rest
      // are skipped, and with no ORDER BY the query does not fix which row comes first.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_columnIndexOfCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_columnIndexOfModified);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_columnIndexOfOffset);
        final long _tmpExpires;
        _tmpExpires = _cursor.getLong(_columnIndexOfExpires);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        _result = new AppRecord(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpCreated,_tmpModified,_tmpOffset,_tmpExpires,_tmpRating,_tmpCount,_tmpPriority,_tmpSize);
        _result.data = _cursor.isNull(_columnIndexOfData) ? null : _cursor.getBlob(_columnIndexOfData);
        _result.title = _cursor.getString(_columnIndexOfTitle);
        _result.subtitle = _cursor.getString(_columnIndexOfSubtitle);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose user column equals userId, in whatever order SQLite yields them, as a
   * new list that is empty rather than null when nothing matches.
   */
  @Override
  public List<AppRecord> getAllForUser(final long userId) {
    final String _sql = "SELECT * FROM App WHERE user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _columnIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _columnIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // The list is presized from getCount so its backing array is allocated once; moveToNext
      // starts before the first row, so each row is visited exactly once.
      final List<AppRecord> _result = new ArrayList<AppRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_columnIndexOfCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_columnIndexOfModified);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_columnIndexOfOffset);
        final long _tmpExpires;
        _tmpExpires = _cursor.getLong(_columnIndexOfExpires);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        // Records are built with the same column mapping as in getById; a change to AppRecord's
        // constructor has to be mirrored in each of the five methods here that build one.
        _item = new AppRecord(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpCreated,_tmpModified,_tmpOffset,_tmpExpires,_tmpRating,_tmpCount,_tmpPriority,_tmpSize);
        _item.data = _cursor.isNull(_columnIndexOfData) ? null : _cursor.getBlob(_columnIndexOfData);
        _item.title = _cursor.getString(_columnIndexOfTitle);
        _item.subtitle = _cursor.getString(_columnIndexOfSubtitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns ids of rows whose install_date is strictly later than afterDate, latest first, at most
   * limit of them. With rows at install_date 10, 20 and 30, afterDate 15 and limit 1, the result
   * holds only the id of the row at 30; in SQLite a negative limit sets no upper bound.
   */
  @Override
  public List<Integer> getNewestIdsSince(final long afterDate, final int limit) {
    final String _sql = "SELECT id FROM App WHERE install_date > ? ORDER BY install_date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, afterDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        final Integer _tmp;
        // A NULL id becomes a null list element instead of being read as a number.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _item = _tmp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getAllForUser with an added package_name match; a null packageName binds NULL, which
   * equals nothing in SQL, so the result is an empty list.
   */
  @Override
  public List<AppRecord> getByPackageForUser(final String packageName, final long userId) {
    final String _sql = "SELECT * FROM App WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _columnIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _columnIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // Each matching row becomes its own record, so the list holds one record per matching row.
      final List<AppRecord> _result = new ArrayList<AppRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_columnIndexOfCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_columnIndexOfModified);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_columnIndexOfOffset);
        final long _tmpExpires;
        _tmpExpires = _cursor.getLong(_columnIndexOfExpires);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        _item = new AppRecord(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpCreated,_tmpModified,_tmpOffset,_tmpExpires,_tmpRating,_tmpCount,_tmpPriority,_tmpSize);
        _item.data = _cursor.isNull(_columnIndexOfData) ? null : _cursor.getBlob(_columnIndexOfData);
        _item.title = _cursor.getString(_columnIndexOfTitle);
        _item.subtitle = _cursor.getString(_columnIndexOfSubtitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before beginTransaction and handed back through release in
    // finally, so it returns to __preparedStmtOfDeleteAll even when execution throws.
    // setTransactionSuccessful is reached only when executeUpdateDelete returns normally, while
    // endTransaction runs on every path. The other writes below keep this same order.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Sets usage on the row with the given id. updateUsage(5, 12) binds 12 at parameter 1 and 5 at
   * parameter 2 and sets usage to 12 on row 5; an id with no row changes nothing and raises no
   * error.
   */
  @Override
  public void updateUsage(final int id, final int usage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, usage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUsage.release(_stmt);
    }
  }

  /**
   * Adds one record through the OR ABORT adapter; on a uniqueness conflict the exception leaves
   * insert after endTransaction has rolled back, so the table is left as it was.
   */
  @Override
  public void insert(final AppRecord icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfAppRecord_1.insert(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The IN list is built at call time with one placeholder per element, because its length varies.
   * For ids [3, 7] the SQL becomes DELETE FROM App WHERE id IN (?,?) with 3 bound at position 1
   * and 7 at position 2.
   */
  @Override
  public void deleteByIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    // An empty list appends no placeholders and gives IN (), which SQLite accepts and which
    // matches no row, so nothing is deleted.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call because its SQL text depends on the list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element binds NULL, which no id equals under IN, so it removes nothing but still
      // fills its placeholder and keeps the later positions aligned.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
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

  /**
   * Same as the list overload but over primitive ints, so there is no null case; each value is
   * widened to long for bindLong.
   */
  @Override
  public void deleteByIds(final int[] ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM App WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (int _item : ids) {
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

  /**
   * The body comes from the superclass; this override only surrounds it with beginTransaction
   * and endTransaction. setTransactionSuccessful is reached only if super.insertAll returns
   * normally.
   */
  @Override
  public void insertAll(final AppUsageData.AppUsage[] usage) {
    __db.beginTransaction();
    try {
      // Any write method of this DAO that is called from within super.insertAll begins a nested
      // transaction, so its work commits or rolls back together with this one.
      super.insertAll(usage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each record is matched by its getPosition() id, and records with no matching row are passed
   * over. setTransactionSuccessful is reached only if every update finishes without throwing.
   */
  @Override
  public void updateAll(final AppRecord... icons) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and executes the update once for each array element; if one of them
      // throws, the updates already done are rolled back along with the rest of the transaction.
      __updateAdapterOfAppRecord.handleMultiple(icons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns 1 when at least one row has this package_name and a flags value whose AND with 768 is
   * 0, and otherwise 0. A row with flags 0 counts, a row whose flags share any bit with 768 does
   * not, and a null packageName matches nothing, so the result is 0.
   */
  @Override
  public int isPackageVisible(final String packageName) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM App WHERE package_name = (?) AND flags & 768 = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // EXISTS yields exactly one row, so getInt reads 0 or 1 from it; the else branch falls back
      // to 0.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the largest id in the table. MAX over an empty table is a single NULL, which the
   * isNull check turns into null rather than 0.
   */
  @Override
  public Integer maxId() {
    final String _sql = "SELECT MAX(id) FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads icon_color from one row matching the package and user. LIMIT 1 stops at the first match,
   * and with no ORDER BY the query does not fix which of several rows that is; the result is null
   * when nothing matches or the value is NULL.
   */
  @Override
  public Integer getIconColor(final String packageName, final long user) {
    final String _sql = "SELECT icon_color FROM App WHERE package_name = (?) AND user = (?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites the row for one record, found by its id, in a transaction of its own; a record with
   * no matching row changes nothing and the transaction still commits.
   */
  @Override
  public void update(final AppRecord icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handle(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns only the icon blob for an id without building a record; both a missing id and a NULL
   * icon give null, and the caller cannot tell these cases apart.
   */
  @Override
  public byte[] getIcon(final int id) {
    final String _sql = "SELECT icon FROM App WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if (_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as the id overload but matched by package, class and user; a null package or class never
   * matches, and if several rows match, the first one the cursor yields is used.
   */
  @Override
  public byte[] getIcon(final String packageName, final String className,
      final long user) {
    final String _sql = "SELECT icon FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if (_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * List form of updateAll with the same per-record behaviour; an empty list runs no update and
   * the transaction still commits.
   */
  @Override
  public void updateAll(final List<AppRecord> icons) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppRecord.handleMultiple(icons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads eleven columns from every row, leaving out icon, version_code, install_date,
   * added_to_db_date, last_updated_date and store_cat, so the icon blobs are never loaded.
   */
  @Override
  public AppSummary[] getSummaries() {
    final String _sql = "SELECT id, package_name, class_name, user, flags, icon_color, label, normalized_label, usage, rank, categories FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      // The array is sized before iterating, and _index advances once per row, so the slots are
      // filled in cursor order.
      final AppSummary[] _result = new AppSummary[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final AppSummary _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_columnIndexOfTitle);
        final String _tmpSubtitle;
        _tmpSubtitle = _cursor.getString(_columnIndexOfSubtitle);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        // AppSummary receives the values in SELECT order; label and normalized_label are read with
        // getString and no isNull check.
        _item = new AppSummary(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpTitle,_tmpSubtitle,_tmpRating,_tmpCount,_tmpSize);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns 1 if any listed package has a row whose flags AND 768 is 0, and otherwise 0. For the
   * list ["a", "b"] the SQL ends in package_name in (?,?) AND flags & 768 = 0); an empty list
   * gives IN (), which matches nothing, so the result is 0.
   */
  @Override
  public int isAnyPackageVisible(final List<String> packageName) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT EXISTS(SELECT 1 FROM App WHERE package_name in (");
    final int _inputSize = packageName.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND flags & 768 = 0)");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized to the list length so that its argument count matches the
    // placeholders appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
    int _argIndex = 1;
    for (String _item : packageName) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the id for a package, class and user triple, or null when no row matches; a null
   * package or class binds NULL and so never matches.
   */
  @Override
  public Integer getIdByPackageClassUser(final String packageName,
      final String className, final long user) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND class_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (className == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, className);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, user);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of every row for a package and user as an int array, empty when none match;
   * column 0 is read with getInt and stored without a NULL check.
   */
  @Override
  public int[] getIdsByPackageForUser(final String packageName, final long userId) {
    final String _sql = "SELECT id FROM App WHERE package_name = (?) AND user = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final int _item;
        _item = _cursor.getInt(0);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row with all seventeen columns into an array sized from getCount, using the same
   * column mapping as getById.
   */
  @Override
  public AppRecord[] getAll() {
    final String _sql = "SELECT * FROM App";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _columnIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _columnIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "normalized_label");
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_color");
      final int _columnIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final int _columnIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "added_to_db_date");
      final int _columnIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "usage");
      final int _columnIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _columnIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "store_cat");
      final int _columnIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final AppRecord[] _result = new AppRecord[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final AppRecord _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_columnIndexOfId);
        final String _tmpArtist;
        if (_cursor.isNull(_columnIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_columnIndexOfArtist);
        }
        final String _tmpAlbum;
        if (_cursor.isNull(_columnIndexOfAlbum)) {
          _tmpAlbum = null;
        } else {
          _tmpAlbum = _cursor.getString(_columnIndexOfAlbum);
        }
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_columnIndexOfDuration);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_columnIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_columnIndexOfHeight);
        final long _tmpCreated;
        _tmpCreated = _cursor.getLong(_columnIndexOfCreated);
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_columnIndexOfModified);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_columnIndexOfOffset);
        final long _tmpExpires;
        _tmpExpires = _cursor.getLong(_columnIndexOfExpires);
        final int _tmpRating;
        _tmpRating = _cursor.getInt(_columnIndexOfRating);
        final int _tmpCount;
        _tmpCount = _cursor.getInt(_columnIndexOfCount);
        final int _tmpPriority;
        _tmpPriority = _cursor.getInt(_columnIndexOfPriority);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_columnIndexOfSize);
        _item = new AppRecord(_tmpId,_tmpArtist,_tmpAlbum,_tmpDuration,_tmpWidth,_tmpHeight,_tmpCreated,_tmpModified,_tmpOffset,_tmpExpires,_tmpRating,_tmpCount,_tmpPriority,_tmpSize);
        // The icon blob is copied into every record, so this method's memory use grows with the
        // size of the table; getSummaries reads the same rows without that column.
        _item.data = _cursor.isNull(_columnIndexOfData) ? null : _cursor.getBlob(_columnIndexOfData);
        _item.title = _cursor.getString(_columnIndexOfTitle);
        _item.subtitle = _cursor.getString(_columnIndexOfSubtitle);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * This uses the OR REPLACE adapter, so each record that collides with a stored row replaces it.
   * setTransactionSuccessful is reached only if every record is written without throwing.
   */
  @Override
  public void insertReplaceAll(final List<AppRecord> usage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Records are written one at a time through the adapter's statement; an empty list writes
      // nothing and the transaction still commits.
      __insertAdapterOfAppRecord.insert(usage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns package, class, user, flags, version and date values as AppVersion objects, only for
   * rows whose flags AND 768 is 0; other rows are left out.
   */
  @Override
  public AppVersion[] getPackageVersions() {
    final String _sql = "SELECT package_name, class_name, flags, version_code, last_updated_date, user, install_date FROM App WHERE flags & 768 = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so their order in the SELECT list does not affect which
      // value lands where.
      final int _columnIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final int _columnIndexOfClassName = CursorUtil.getColumnIndexOrThrow(_cursor, "class_name");
      final int _columnIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _columnIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _columnIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_date");
      final int _columnIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _columnIndexOfInstallDate = CursorUtil.getColumnIndexOrThrow(_cursor, "install_date");
      final AppVersion[] _result = new AppVersion[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final AppVersion _item;
        final String _tmpPackageName;
        if (_cursor.isNull(_columnIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_columnIndexOfPackageName);
        }
        final String _tmpClassName;
        if (_cursor.isNull(_columnIndexOfClassName)) {
          _tmpClassName = null;
        } else {
          _tmpClassName = _cursor.getString(_columnIndexOfClassName);
        }
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_columnIndexOfFlags);
        final long _tmpVersionCode;
        _tmpVersionCode = _cursor.getLong(_columnIndexOfVersionCode);
        final long _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getLong(_columnIndexOfLastUpdatedDate);
        final long _tmpUser;
        _tmpUser = _cursor.getLong(_columnIndexOfUser);
        final long _tmpInstallDate;
        _tmpInstallDate = _cursor.getLong(_columnIndexOfInstallDate);
        // The constructor order differs from the SELECT order: user goes third, right after the
        // package and class names, followed by flags, version_code, last_updated_date and
        // install_date.
        _item = new AppVersion(_tmpPackageName,_tmpClassName,_tmpUser,_tmpFlags,_tmpVersionCode,_tmpLastUpdatedDate,_tmpInstallDate);
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
