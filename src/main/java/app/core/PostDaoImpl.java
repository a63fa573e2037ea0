/*
 * Reads and writes the Post and VoteOption tables of a Room database behind the ItemRepository
 * methods. Two insertion adapters are built once in the constructor and turn entities into INSERT
 * OR REPLACE statements. The write methods run these inside a transaction that commits only if
 * setTransactionSuccessful is reached. Reads bind a pooled query and copy each cursor row into a
 * new entity, and lists of ids are expanded into one placeholder per id.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PostDaoImpl extends ItemRepository {
  /**
   * Shared by every method for queries, statement compilation and transaction control.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PostEntity> __insertAdapterOfPostEntity;

  private final EntityInsertionAdapter<VoteOption> __insertAdapterOfVoteOption_1;

  public PostDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPostEntity = new EntityInsertionAdapter<PostEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row clashing on a unique or primary key is overwritten instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `Post` (`id`,`title`,`type`,`timestamp`,`img_url`,`content`,`flags`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final PostEntity entity) {
        // Indexes 1 to 7 follow the column order of the query above, and nullable strings bind SQL
        // NULL instead of passing null to bindString.
        statement.bindLong(1, entity.getPostId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getType());
        }
        statement.bindLong(4, entity.getTimestamp());
        if (entity.getImgUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getImgUrl());
        }
        if (entity.getContent() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getContent());
        }
        statement.bindLong(7, entity.getFlags());
      }
    };
    this.__insertAdapterOfVoteOption_1 = new EntityInsertionAdapter<VoteOption>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VoteOption` (`id`,`post`,`data`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final VoteOption entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPost());
        if (entity.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getData());
        }
      }
    };
  }

  @Override
  public List<VoteOption> getItems(final int key) {
    final String _sql = "SELECT * FROM VoteOption WHERE post = ?";
    // Acquires a pooled statement sized for one argument. It goes back to the pool in the finally
    // block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, key);
    // Throws when a suspending transaction is open, so this blocking call does not run inside it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPost = CursorUtil.getColumnIndexOrThrow(_cursor, "post");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // Sized to the row count, so an unmatched key yields an empty list, never null.
      final List<VoteOption> _result = new ArrayList<VoteOption>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VoteOption _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpPost;
        _tmpPost = _cursor.getInt(_cursorIndexOfPost);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item = new VoteOption(_tmpId,_tmpPost,_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PostEntity> getItemsByIds(final List<Integer> keys) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM Post WHERE id IN(");
    final int _inputSize = keys.size();
    // Adds one placeholder per key, so three keys give IN(?,?,?), and the argument count below is
    // sized to match.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item_1 : keys) {
      // A null key binds SQL NULL, which IN never matches, so it adds no row.
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_1);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // Rows come back in whatever order SQLite returns them, not necessarily the order of keys,
      // and ids absent from the table are simply missing.
      final List<PostEntity> _result = new ArrayList<PostEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PostEntity _item_2;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpImgUrl;
        _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        _item_2 = new PostEntity(_tmpId,_tmpTitle,_tmpType,_tmpTimestamp,_tmpImgUrl,_tmpContent,_tmpFlags);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void addItem(final PostEntity entity) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
    __db.beginTransaction();
    try {
      __insertAdapterOfPostEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateItems(final List<VoteOption> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so either every option is stored or, on an
      // exception, none is.
      __insertAdapterOfVoteOption_1.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeItems(final List<Integer> keys) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Deletes every post whose id is not in keys and keeps only the listed ones. For example, keys
    // 4 and 9 remove all rows except ids 4 and 9, and an empty list matches and deletes every row.
    _stringBuilder.append("DELETE FROM Post WHERE id NOT IN(");
    final int _inputSize = keys.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : keys) {
      // A null key makes NOT IN evaluate to NULL for unlisted ids, so under SQL three-valued logic
      // no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction opens, and only its execution
    // sits inside the commit-or-rollback block.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
