/*
 * Reads and writes rows of the `Shortcut` table through Room's low-level helpers. It maps each
 * row's 23 columns to and from ShortcutEntity, and maps narrower selections to AppInfo2,
 * ShortcutIdLabel, Integer ids or int arrays. The constructor builds three entity adapters
 * (insert-or-replace, insert-or-abort, update by id) and four shared statements for fixed
 * one-purpose writes. Most write methods follow one pattern: check that no suspending transaction
 * is active, open a transaction, run the statement, mark success, and end the transaction in a
 * finally block. Each read method acquires a pooled RoomSQLiteQuery, binds arguments in
 * placeholder order, runs it through DBUtil.query, and closes the cursor and releases the query in
 * finally. The only state kept between calls is the database handle and the prebuilt adapters and
 * statements.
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
import java.util.Iterator;
import java.util.List;

/**
 * Implements SecondaryIdDao for one RoomDatabase. Results are never cached, so every read goes to
 * the table and sees the writes made before it.
 */
public final class SecondaryIdDaoImpl implements SecondaryIdDao {
   /**
    * Database that every query and statement runs on; its beginTransaction,
    * setTransactionSuccessful and endTransaction calls bracket each write.
    */
   private final RoomDatabase db;
   /**
    * Used only by insert(). INSERT OR REPLACE means a row that clashes with an existing one under
    * a uniqueness rule causes the old row to be removed and the new one written, rather than an
    * error.
    */
   private final EntityInsertionAdapter<ShortcutEntity> insertAdapter;
   /**
    * Used by insertAll() and insertShortcut(); a clashing row makes the call throw.
    */
   private final EntityInsertionAdapter<ShortcutEntity> insertAbortAdapter;
   /**
    * Used by update(); rows are matched by id.
    */
   private final EntityDeletionOrUpdateAdapter<ShortcutEntity> updateAdapter;
   /**
    * Shared precompiled statement that changes only the usage column of one row. acquire() hands
    * it out and release() returns it for reuse, so every acquire must be paired with a release.
    */
   private final SharedSQLiteStatement updateUsageStatement;
   /**
    * Shared statement that changes only normalized_label of one row; it is used by
    * updateNormalizedLabel().
    */
   private final SharedSQLiteStatement updateNormalizedLabelStatement;
   /**
    * Shared statement with no WHERE clause; running it empties the whole table.
    */
   private final SharedSQLiteStatement deleteAllStatement;
   /**
    * Shared statement that removes at most the one row whose id is bound to its single
    * placeholder.
    */
   private final SharedSQLiteStatement deleteByIdStatement;

   /**
    * Builds the adapters and statements without touching the database: each one supplies its SQL
    * through createQuery(), which Room compiles when the statement is first acquired.
    */
   public SecondaryIdDaoImpl(RoomDatabase database) {
      this.db = database;
      this.insertAdapter = new EntityInsertionAdapter<ShortcutEntity>(database) {
         // Binds the 23 entity fields to placeholders 1 to 23 in exactly the column order of
         // createQuery(); reordering either side moves values into the wrong columns. Nullable
         // reference fields are checked and bound as NULL explicitly instead of being passed to
         // bindString or bindBlob.
         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
            // Placeholder 1 feeds nullif(?, 0) in the query, so an id of 0 reaches the table as
            // NULL rather than as the literal 0.
            statement.bindLong(1, value.getId());
            if(value.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getPackageName());
            }

            if(value.getClassName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getClassName());
            }

            // user is a primitive long, so it is bound directly and is never NULL.
            statement.bindLong(4, value.getUser());
            if(value.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getShortcutId());
            }

            if(value.getLaunchIntents() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getLaunchIntents());
            }

            if(value.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getCategories());
            }

            if(value.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getLabel());
            }

            if(value.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getOriginalLabel());
            }

            if(value.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, value.getNormalizedLabel());
            }

            // flags is stored as a plain integer bit set; the read queries test its bits 2 and 16
            // with &.
            statement.bindLong(11, value.getFlags());
            if(value.getIcon() == null) {
               statement.bindNull(12);
            } else {
               // The icon byte array is stored as a BLOB; the reads return it through getBlob.
               statement.bindBlob(12, value.getIcon());
            }

            // Int colour values are widened to long for bindLong and read back with getInt.
            statement.bindLong(13, value.getIconColor());
            if(value.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, value.getOriginalIcon());
            }

            statement.bindLong(15, value.getOriginalIconColor());
            // Every field from time_stamp through usage is primitive and is bound without a null
            // check.
            statement.bindLong(16, value.getTimeStamp());
            statement.bindLong(17, value.getType());
            statement.bindLong(18, value.getFallbackAppId());
            statement.bindLong(19, value.getAppId());
            statement.bindLong(20, value.getUsage());
            if(value.getIconRes() == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, value.getIconRes());
            }

            if(value.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, value.getLongLabel());
            }

            // rank is the last placeholder; the read queries sort on it in descending order.
            statement.bindLong(23, value.getRank());
         }

         @Override
         public String createQuery() {
            // Worked example: an entity with id 0 is written with id nullif(0, 0) = NULL. One with
            // id 42 is written as 42, and if that clashes with an existing row under a uniqueness
            // rule, the old row is deleted and this one takes its place.
            return "INSERT OR REPLACE INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }
      };
      // Binds exactly as insertAdapter does; only the conflict clause in createQuery() differs, so
      // both bind() bodies must change together when a column is added or moved.
      this.insertAbortAdapter = new EntityInsertionAdapter<ShortcutEntity>(database) {
         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
            // As in the replace adapter, an id of 0 passes through nullif and is stored as NULL
            // instead of 0.
            statement.bindLong(1, value.getId());
            if(value.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getPackageName());
            }

            if(value.getClassName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getClassName());
            }

            statement.bindLong(4, value.getUser());
            if(value.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getShortcutId());
            }

            if(value.getLaunchIntents() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getLaunchIntents());
            }

            if(value.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getCategories());
            }

            if(value.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getLabel());
            }

            if(value.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getOriginalLabel());
            }

            if(value.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, value.getNormalizedLabel());
            }

            statement.bindLong(11, value.getFlags());
            if(value.getIcon() == null) {
               statement.bindNull(12);
            } else {
               statement.bindBlob(12, value.getIcon());
            }

            statement.bindLong(13, value.getIconColor());
            if(value.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, value.getOriginalIcon());
            }

            statement.bindLong(15, value.getOriginalIconColor());
            statement.bindLong(16, value.getTimeStamp());
            statement.bindLong(17, value.getType());
            statement.bindLong(18, value.getFallbackAppId());
            statement.bindLong(19, value.getAppId());
            statement.bindLong(20, value.getUsage());
            if(value.getIconRes() == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, value.getIconRes());
            }

            if(value.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, value.getLongLabel());
            }

            // rank fills placeholder 23, the last of the 23 columns listed in the INSERT.
            statement.bindLong(23, value.getRank());
         }

         @Override
         public String createQuery() {
            // With OR ABORT, a conflicting row makes the statement fail with an exception. The
            // calling method then skips setTransactionSuccessful, and endTransaction rolls the
            // transaction back.
            return "INSERT OR ABORT INTO `Shortcut` (`id`,`package_name`,`class_name`,`user`,`shortcut_id`,`launch_intents`,`categories`,`label`,`original_label`,`normalized_label`,`flags`,`icon`,`icon_color`,`original_icon`,`original_icon_color`,`time_stamp`,`type`,`fallback_app_id`,`app_id`,`usage`,`icon_res`,`long_label`,`rank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }
      };
      // Uses the same 23 SET bindings as the insert adapters plus a 24th for the WHERE clause.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<ShortcutEntity>(database) {
         @Override
         public void bind(SupportSQLiteStatement statement, ShortcutEntity value) {
            // Placeholder 1 sets id to the entity's own id, which leaves the key unchanged. There
            // is no nullif here, so an id of 0 is bound literally and only matches a row whose id
            // is 0.
            statement.bindLong(1, value.getId());
            if(value.getPackageName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, value.getPackageName());
            }

            if(value.getClassName() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, value.getClassName());
            }

            statement.bindLong(4, value.getUser());
            if(value.getShortcutId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, value.getShortcutId());
            }

            if(value.getLaunchIntents() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, value.getLaunchIntents());
            }

            if(value.getCategories() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value.getCategories());
            }

            if(value.getLabel() == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value.getLabel());
            }

            if(value.getOriginalLabel() == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, value.getOriginalLabel());
            }

            if(value.getNormalizedLabel() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, value.getNormalizedLabel());
            }

            statement.bindLong(11, value.getFlags());
            if(value.getIcon() == null) {
               statement.bindNull(12);
            } else {
               statement.bindBlob(12, value.getIcon());
            }

            statement.bindLong(13, value.getIconColor());
            if(value.getOriginalIcon() == null) {
               statement.bindNull(14);
            } else {
               statement.bindBlob(14, value.getOriginalIcon());
            }

            statement.bindLong(15, value.getOriginalIconColor());
            statement.bindLong(16, value.getTimeStamp());
            statement.bindLong(17, value.getType());
            statement.bindLong(18, value.getFallbackAppId());
            statement.bindLong(19, value.getAppId());
            statement.bindLong(20, value.getUsage());
            if(value.getIconRes() == null) {
               statement.bindNull(21);
            } else {
               statement.bindString(21, value.getIconRes());
            }

            if(value.getLongLabel() == null) {
               statement.bindNull(22);
            } else {
               statement.bindString(22, value.getLongLabel());
            }

            // rank fills SET placeholder 23; the WHERE id that follows is placeholder 24.
            statement.bindLong(23, value.getRank());
            // WHERE `id` = ?
            statement.bindLong(24, value.getId());
         }

         @Override
         public String createQuery() {
            // An id that matches no row changes nothing and raises no error. A uniqueness clash
            // caused by the new values aborts the statement with an exception.
            return "UPDATE OR ABORT `Shortcut` SET `id` = ?,`package_name` = ?,`class_name` = ?,`user` = ?,`shortcut_id` = ?,`launch_intents` = ?,`categories` = ?,`label` = ?,`original_label` = ?,`normalized_label` = ?,`flags` = ?,`icon` = ?,`icon_color` = ?,`original_icon` = ?,`original_icon_color` = ?,`time_stamp` = ?,`type` = ?,`fallback_app_id` = ?,`app_id` = ?,`usage` = ?,`icon_res` = ?,`long_label` = ?,`rank` = ? WHERE `id` = ?";
         }
      };
      // Example: updateUsage(7, 12) binds 12 to the first placeholder and 7 to the second, so only
      // row 7's usage becomes 12.
      this.updateUsageStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE Shortcut SET usage = (?) WHERE id = (?)";
         }
      };
      // Placeholder 1 takes the label, which may be NULL, and placeholder 2 takes the row id; the
      // order matches updateNormalizedLabel's bindings.
      this.updateNormalizedLabelStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "UPDATE Shortcut SET normalized_label = ? WHERE id = ?";
         }
      };
      // Has no parameters, so deleteAll() acquires and runs it without binding anything.
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM Shortcut";
         }
      };
      // Matches on id only; a missing id deletes nothing.
      this.deleteByIdStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM Shortcut WHERE id = ?";
         }
      };
   }

   /**
    * Returns the id of one row whose time_stamp equals the argument, or null when none matches.
    * LIMIT 1 without ORDER BY means that when several rows share the time stamp, the query does
    * not define which one is returned.
    */
   @Override
   public Integer findIdByTimeStamp(long timeStamp) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE time_stamp = (?) LIMIT 1", 1);
      query.bindLong(1, timeStamp);
      // Fails fast if this blocking call is made inside a suspending Room transaction.
      db.assertNotSuspendingTransaction();
      // Runs the bound query without a cancellation signal; the cursor must be closed by this
      // method.
      Cursor cursor = DBUtil.query(db, query, false, null);
      try {
         // moveToFirst is false for an empty result, which falls through to the null return.
         if (cursor.moveToFirst()) {
            // A NULL id column is reported as null instead of being read with getInt.
            if (!cursor.isNull(0)) {
               return cursor.getInt(0);
            }
         }
         return null;
      } finally {
         // Closing the cursor and releasing the pooled query in finally covers both return paths
         // and any exception; without release, the query object would not go back to the pool.
         cursor.close();
         query.release();
      }
   }

   /**
    * Returns type-1 rows for one package and user whose class_name equals className or is NULL.
    * Rows with flag bit 16 set come first, then each group is ordered by rank from high to low.
    */
   @Override
   public List<ShortcutEntity> getShortcutsByComponent(String packageName, String className, long user) {
      // Ordering example: rows (flags 18, rank 1), (flags 0, rank 9) and (flags 16, rank 3) come
      // back as rank 3, rank 1, rank 9. 18 & 16 and 16 & 16 are both 16, so those two lead,
      // ordered by rank; flags 0 gives 0 and goes last.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 1 AND package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC", 3);
      // A null packageName is bound as NULL, and package_name = NULL is never true in SQL, so the
      // result is then empty.
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      // With a null className the class_name = NULL test is never true, so only rows whose
      // class_name IS NULL can match.
      if(className == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, className);
      }

      // user is a long and is always bound; there is no null case.
      query.bindLong(3, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<ShortcutEntity> entityList;

      try {
         // Column positions are looked up by name once before the loop. getColumnIndexOrThrow
         // throws if a column is absent instead of returning a bad index.
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // Presized to the cursor's row count; when nothing matches, the method returns an empty
         // list, not null.
         List<ShortcutEntity> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // Arguments must follow ShortcutEntity's constructor order. user and time_stamp are
            // read as long, the two icon columns as byte arrays, and the rest as int or String.
            list.add(new ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(cursorIndexOfOriginalIconColor), cursor.getLong(cursorIndexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank)));
         }

         // Assigned only after the loop finishes, so an exception while reading rows propagates
         // after cleanup and returns nothing.
         entityList = list;
      } finally {
         cursor.close();
         query.release();
      }
      return entityList;
   }

   @Override
   public void deleteAll() {
      db.assertNotSuspendingTransaction();
      // The shared statement is acquired before the transaction opens and released in finally, so
      // it is returned even when the delete fails.
      SupportSQLiteStatement statement = deleteAllStatement.acquire();
      db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         deleteAllStatement.release(statement);
      }
   }

   /**
    * Deletes the row with the given id inside a transaction; an id with no row deletes nothing and
    * is not reported.
    */
   @Override
   public void deleteById(int id) {
      db.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = deleteByIdStatement.acquire();
      // The id is bound before the transaction begins; only the execution runs inside it.
      statement.bindLong(1, id);
      db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         deleteByIdStatement.release(statement);
      }
   }

   /**
    * Sets usage on one row inside a transaction; the count of changed rows is not checked, so a
    * missing id passes silently.
    */
   @Override
   public void updateUsage(int id, int newUsage) {
      db.assertNotSuspendingTransaction();
      SupportSQLiteStatement sqliteStatement = updateUsageStatement.acquire();
      // Bind order follows the SQL text: the new usage value first, then the id in the WHERE
      // clause.
      sqliteStatement.bindLong(1, newUsage);
      sqliteStatement.bindLong(2, id);
      db.beginTransaction();
      try {
         sqliteStatement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         updateUsageStatement.release(sqliteStatement);
      }
   }

   /**
    * Sets normalized_label on one row inside a transaction.
    */
   @Override
   public void updateNormalizedLabel(int id, String normalizedLabel) {
      db.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = updateNormalizedLabelStatement.acquire();
      // A null label is bound as NULL, which clears normalized_label on that row rather than
      // leaving it unchanged.
      if(normalizedLabel == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, normalizedLabel);
      }

      statement.bindLong(2, id);
      db.beginTransaction();
      try {
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         updateNormalizedLabelStatement.release(statement);
      }
   }

   /**
    * Writes one entity through insertAdapter inside its own transaction. Called within an outer
    * transaction on the same thread, it nests in that one and commits only when the outer one
    * does.
    */
   @Override
   public void insert(ShortcutEntity entity) {
      db.assertNotSuspendingTransaction();
      db.beginTransaction();

      try {
         insertAdapter.insert(entity);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Inserts every entity of the list with the abort-on-conflict adapter in one transaction. A
    * clash on any element throws before success is marked, so none of the list's rows are kept. An
    * empty list inserts nothing and still commits.
    */
   @Override
   public void insertAll(List<ShortcutEntity> list) {
      db.assertNotSuspendingTransaction();
      db.beginTransaction();

      try {
         insertAbortAdapter.insert(list);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }
   }

   /**
    * Deletes all rows whose id appears in the array, using one statement built with exactly
    * ids.length placeholders.
    */
   @Override
   public void deleteByIds(int[] ids) {
      db.assertNotSuspendingTransaction();
      // Example: ids {4, 7, 9} build DELETE FROM Shortcut WHERE id IN (?,?,?), and 4, 7 and 9 are
      // bound to placeholders 1 to 3.
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("DELETE FROM Shortcut WHERE id IN (");
      StringUtil.appendPlaceholders(builder, ids.length);
      builder.append(")");
      String query = builder.toString();
      // Compiled on each call rather than shared, because the number of placeholders depends on
      // the input length.
      SupportSQLiteStatement statement = db.compileStatement(query);
      int index = 1;
      int count = ids.length;

      for (int position = 0; position < count; ++position) {
         // Placeholders are 1-based, so index stays one ahead of the array position.
         statement.bindLong(index, ids[position]);
         ++index;
      }

      // Only the execution runs inside the transaction; a failure there rolls back every deletion
      // of this call together.
      db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   /**
    * Returns the ids of all rows for one package and user, of any type, as a primitive array in
    * cursor order.
    */
   @Override
   public int[] getIdsByPackage(String packageName, long user) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT id FROM Shortcut WHERE package_name = (?) AND user = (?)", 2);
      // As in the other package lookups, a null packageName matches no row and yields an empty
      // array.
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      query.bindLong(2, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      int[] ids;
      try {
         // The array length is fixed from getCount() before the loop, so each row fills one slot;
         // no matches give a zero-length array.
         ids = new int[cursor.getCount()];
         int index = 0;

         while(cursor.moveToNext()) {
            // Column 0 is id, the only selected column; it is read as a primitive int.
            ids[index] = cursor.getInt(0);
            ++index;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return ids;
   }

   /**
    * Returns type-0 rows whose flag bit 2 is clear, across all packages and users. Rows with bit
    * 16 set come first, each group ordered by rank descending.
    */
   @Override
   public List<ShortcutEntity> getDynamicShortcuts() {
      // flags & 2 = 0 keeps, for example, flags 16 (16 & 2 = 0) and drops flags 18 (18 & 2 = 2).
      // The argument count is 0 because the query binds nothing.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 0 AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC", 0);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<ShortcutEntity> entityList;
      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // Presized to the row count; an empty table or no matching rows gives an empty list.
         List<ShortcutEntity> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // Builds each entity with the same constructor argument order used by every full-row
            // read in this class.
            ShortcutEntity item = new  ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(cursorIndexOfOriginalIconColor), cursor.getLong(cursorIndexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank));
            list.add(item);
         }

         entityList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return entityList;
   }

   /**
    * Returns every id with the given type as boxed Integers, in cursor order with no sorting.
    */
   @Override
   public List<Integer> getIdsByType(int type) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT id FROM Shortcut WHERE type = (?)", 1);
      query.bindLong(1, type);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<Integer> list;

      try {
         list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // A NULL id is added as a null entry rather than read with getInt, which is why the
            // element type is Integer.
            list.add(!cursor.isNull(0)?cursor.getInt(0):null);
         }
      } finally {
         cursor.close();
         query.release();
      }
      return list;
   }

   /**
    * Returns type-0 rows with flag bit 2 clear whose user differs from the given one. Ordering is
    * the same as in getDynamicShortcuts: bit 16 first, then rank descending.
    */
   @Override
   public List<ShortcutEntity> getShortcutsExcludingUser(long user) {
      // Example: with user 0, rows for users 10 and 11 qualify and rows for user 0 do not; bit 2
      // and type filters still apply to all of them.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT * FROM Shortcut WHERE type == 0 AND user != (?) AND  flags & 2 = 0 ORDER BY  (flags & 16) DESC,rank DESC", 1);
      query.bindLong(1, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<ShortcutEntity> entityList;

      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         List<ShortcutEntity> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            ShortcutEntity item = new  ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(cursorIndexOfOriginalIconColor), cursor.getLong(cursorIndexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank));
            list.add(item);
         }

         entityList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return entityList;
   }

   /**
    * Reads only six columns of type-0 rows for one package and user into AppInfo2 objects, so the
    * icon blobs and labels are not loaded.
    */
   @Override
   public List<AppInfo2> getSummariesByPackage(String packageName, long user) {
      // The argument count 2 matches the two placeholders; a mismatch with the SQL would leave a
      // placeholder unbound.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE (package_name = (?) AND user = (?) AND type = 0)", 2);
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      query.bindLong(2, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<AppInfo2> appInfoList;

      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         List<AppInfo2> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // Values are fetched by column name, so the SELECT list order need not match
            // AppInfo2's constructor. The constructor takes id, shortcut_id, time_stamp,
            // package_name, user and flags in that order.
            AppInfo2 item = new AppInfo2(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfShortcutId), cursor.getLong(cursorIndexOfTimeStamp), cursor.getString(cursorIndexOfPackageName), cursor.getLong(cursorIndexOfUser), cursor.getInt(cursorIndexOfFlags));
            list.add(item);
         }

         appInfoList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return appInfoList;
   }

   /**
    * Applies the same package, class and user match and the same bit-16-then-rank order as
    * getShortcutsByComponent, but without the type filter, so rows of every type are returned.
    */
   @Override
   public List<ShortcutEntity> getAllByComponent(String packageName, String className, long user) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire( "SELECT * FROM Shortcut WHERE package_name = (?) AND (class_name = (?) OR class_name IS NULL) AND user = (?) ORDER BY  (flags & 16) DESC,rank DESC", 3);
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      // A null className leaves only rows with a NULL class_name, because class_name = NULL never
      // matches.
      if(className == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, className);
      }

      query.bindLong(3, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<ShortcutEntity> entityList;

      try {
         int cursorIndexOfid = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfpackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfclassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfuser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfshortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOflaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfcategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOflabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOforiginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfnormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfflags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOficon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOficonColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOforiginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOforiginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOftimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOftype = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOffallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfappId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfusage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOficonRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOflongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfrank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         List<ShortcutEntity> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // Rows are turned into entities in the query's sort order, which the returned list
            // keeps.
            ShortcutEntity item = new ShortcutEntity(cursor.getInt(cursorIndexOfid), cursor.getString(cursorIndexOfpackageName), cursor.getString(cursorIndexOfclassName), cursor.getLong(cursorIndexOfuser), cursor.getString(cursorIndexOfshortcutId), cursor.getString(cursorIndexOflaunchIntents), cursor.getString(cursorIndexOfcategories), cursor.getString(cursorIndexOflabel), cursor.getString(cursorIndexOforiginalLabel), cursor.getString(cursorIndexOfnormalizedLabel), cursor.getInt(cursorIndexOfflags), cursor.getBlob(cursorIndexOficon), cursor.getInt(cursorIndexOficonColor), cursor.getBlob(cursorIndexOforiginalIcon), cursor.getInt(cursorIndexOforiginalIconColor), cursor.getLong(cursorIndexOftimeStamp), cursor.getInt(cursorIndexOftype), cursor.getInt(cursorIndexOffallbackAppId), cursor.getInt(cursorIndexOfappId), cursor.getInt(cursorIndexOfusage), cursor.getString(cursorIndexOficonRes), cursor.getString(cursorIndexOflongLabel), cursor.getInt(cursorIndexOfrank));
            list.add(item);
         }

         entityList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return entityList;
   }

   // Writes the entity through the UPDATE OR ABORT adapter.
   @Override
   public void update(ShortcutEntity entity) {
      // handle() binds the entity and runs the statement. The count of changed rows it returns is
      // discarded, so updating an id with no row passes silently.
      db.assertNotSuspendingTransaction();
      db.beginTransaction();

      try {
         updateAdapter.handle(entity);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   // Runs the interface's default implementation inside one transaction.
   @Override
   public void replaceShortcuts(List<AppUsageData.AppUsage> list) {
      // Any writes the default implementation makes on this thread through the same database nest
      // inside this transaction. They all commit or roll back together depending on whether this
      // block reaches setTransactionSuccessful.
      db.beginTransaction();

      try {
         // Passes this instance so that any DAO calls the default implementation makes go to this
         // class's methods.
         SecondaryIdDao.DefaultImpls.replaceShortcuts(this, list);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   /**
    * Reads the id and label of every row, of any type, into ShortcutIdLabel pairs, with no filter
    * and no ordering.
    */
   @Override
   public List<SecondaryIdDao.ShortcutIdLabel> getIdsAndLabels() {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, label FROM Shortcut", 0);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<SecondaryIdDao.ShortcutIdLabel> entities;

      try {
         int cursorIndexOfid = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOflabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         // Presized to the row count; an empty table returns an empty list.
         entities = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            SecondaryIdDao.ShortcutIdLabel item = new SecondaryIdDao.ShortcutIdLabel(cursor.getInt(cursorIndexOfid), cursor.getString(cursorIndexOflabel));
            entities.add(item);
         }
      } finally {
         cursor.close();
         query.release();
      }

      return entities;
   }

   /**
    * Returns the row with the given id, or null when none exists.
    */
   @Override
   public ShortcutEntity getById(int id) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE id = (?)", 1);
      query.bindLong(1, id);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      ShortcutEntity entity;
      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");

         // moveToFirst returning false means no row matched, which gives the null result; only the
         // first row is ever read.
         if (cursor.moveToFirst()) {
            entity = new ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(cursorIndexOfOriginalIconColor), cursor.getLong(cursorIndexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank));
         } else {
            entity = null;
         }

      } finally {
         cursor.close();
         query.release();
      }

      return entity;
   }

   /**
    * Returns the id of a row that matches both package and time stamp, or null. With no ORDER BY,
    * when several rows match, only the first row the cursor yields is read.
    */
   @Override
   public Integer getIdByPackageAndTimeStamp(String pkg, long timeStamp) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE package_name = (?) AND time_stamp = (?)", 2);
      // A null pkg is bound as NULL, which never equals package_name, so the method then returns
      // null.
      if(pkg == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, pkg);
      }

      query.bindLong(2, timeStamp);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      try {
         if (cursor.moveToFirst()) {
            // A NULL id is reported as null rather than read as an int.
            if (!cursor.isNull(0)) {
               return cursor.getInt(0);
            }
         }

         return null;

      } finally {
         cursor.close();
         query.release();
      }
   }

   /**
    * Looks up the id of the type-0 row for a package, shortcut id and user. It returns null when
    * no row matches, including when packageName or shortcutId is null, since comparing with NULL
    * never matches.
    */
   @Override
   public Integer getDynamicIdByShortcutId(String packageName, String shortcutId, long user) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)", 3);
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if(shortcutId == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, shortcutId);
      }

      query.bindLong(3, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      try {
         // If several rows match, only the first one in cursor order is used.
         if (cursor.moveToFirst()) {
            if (!cursor.isNull(0)) {
               return cursor.getInt(0);
            }
         }

         return null;

      } finally {
         cursor.close();
         query.release();
      }
   }

   /**
    * Uses the same six-column projection as getSummariesByPackage, over all type-0 rows of any
    * package or user.
    */
   @Override
   public List<AppInfo2> getAllSummaries() {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, shortcut_id, time_stamp, package_name, user, flags FROM Shortcut WHERE type = 0", 0);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<AppInfo2> appInfoList;

      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         // Presized to the row count; no type-0 rows gives an empty list.
         List<AppInfo2> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            AppInfo2 appInfo = new AppInfo2(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfShortcutId), cursor.getLong(cursorIndexOfTimeStamp), cursor.getString(cursorIndexOfPackageName), cursor.getLong(cursorIndexOfUser), cursor.getInt(cursorIndexOfFlags));
            list.add(appInfo);
         }

         appInfoList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return appInfoList;
   }

   // Writes the entity through the INSERT OR ABORT adapter.
   @Override
   public void insertShortcut(ShortcutEntity entity) {
      // Unlike insert(), a clash here throws and the transaction rolls back instead of the
      // existing row being replaced.
      db.assertNotSuspendingTransaction();
      db.beginTransaction();

      try {
         insertAbortAdapter.insert(entity);
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   /**
    * List form of deleteByIds: one placeholder per element, bound in iteration order, executed
    * inside one transaction.
    */
   @Override
   public void deleteByIdList(List<Integer> idList) {
      db.assertNotSuspendingTransaction();
      StringBuilder builder = StringUtil.newStringBuilder();
      builder.append("DELETE FROM Shortcut WHERE id IN (");
      // The placeholder count equals idList.size(), so the binding loop below must visit every
      // element exactly once.
      StringUtil.appendPlaceholders(builder, idList.size());
      builder.append(")");
      String query = builder.toString();
      SupportSQLiteStatement statement = db.compileStatement(query);
      int index = 1;
      Iterator<Integer> iterator = idList.iterator();

      while(iterator.hasNext()) {
         Integer id = iterator.next();
         // A null element is bound as NULL, and id IN (NULL) matches no row. Example: [3, null, 5]
         // binds 3, NULL and 5 to placeholders 1 to 3 and removes only rows 3 and 5.
         if(id == null) {
            statement.bindNull(index);
         } else {
            statement.bindLong(index, id.intValue());
         }

         ++index;
      }

      db.beginTransaction();
      try {
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
      }

   }

   /**
    * Full-row version of getDynamicIdByShortcutId: returns the first matching type-0 entity, or
    * null when none matches or a string argument is null.
    */
   @Override
   public ShortcutEntity getDynamicByShortcutId(String packageName, String shortcutId, long user) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE type == 0 AND package_name = (?) AND shortcut_id = (?) AND user = (?)", 3);
      if(packageName == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, packageName);
      }

      if(shortcutId == null) {
         query.bindNull(2);
      } else {
         query.bindString(2, shortcutId);
      }

      query.bindLong(3, user);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      ShortcutEntity entity;
      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int cursorIndexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");

         // Only the first matching row is turned into an entity; any further rows are ignored.
         if (cursor.moveToFirst()) {
            entity = new ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(cursorIndexOfOriginalIconColor), cursor.getLong(cursorIndexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank));
         } else {
            entity = null;
         }

      } finally {
         cursor.close();
         query.release();
      }

      return entity;
   }

   /**
    * Returns every row with flag bit 2 set, of any type, package and user, in ascending id order.
    */
   @Override
   public List<ShortcutEntity> getPinnedShortcuts() {
      // WHERE flags & 2 treats the masked value as a truth value. For example, flags 18 gives 2,
      // which is nonzero, so the row matches; flags 16 gives 0 and is skipped. This selects
      // exactly the rows that the flags & 2 = 0 filters of the type-0 queries leave out.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Shortcut WHERE flags & 2 ORDER BY id ASC", 0);
      db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(db, query, false, null);

      List<ShortcutEntity> entityList;
      try {
         int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
         int cursorIndexOfClassName = CursorUtil.getColumnIndexOrThrow(cursor, "class_name");
         int cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(cursor, "user");
         int cursorIndexOfShortcutId = CursorUtil.getColumnIndexOrThrow(cursor, "shortcut_id");
         int cursorIndexOfLaunchIntents = CursorUtil.getColumnIndexOrThrow(cursor, "launch_intents");
         int cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(cursor, "categories");
         int cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(cursor, "label");
         int cursorIndexOfOriginalLabel = CursorUtil.getColumnIndexOrThrow(cursor, "original_label");
         int cursorIndexOfNormalizedLabel = CursorUtil.getColumnIndexOrThrow(cursor, "normalized_label");
         int cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
         int cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
         int cursorIndexOfIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "icon_color");
         int cursorIndexOfOriginalIcon = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon");
         int indexOfOriginalIconColor = CursorUtil.getColumnIndexOrThrow(cursor, "original_icon_color");
         int indexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(cursor, "time_stamp");
         int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
         int cursorIndexOfFallbackAppId = CursorUtil.getColumnIndexOrThrow(cursor, "fallback_app_id");
         int cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
         int cursorIndexOfUsage = CursorUtil.getColumnIndexOrThrow(cursor, "usage");
         int cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(cursor, "icon_res");
         int cursorIndexOfLongLabel = CursorUtil.getColumnIndexOrThrow(cursor, "long_label");
         int cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(cursor, "rank");
         // Presized to the row count; with no bit-2 rows the list is empty.
         List<ShortcutEntity> list = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            // Uses the same constructor argument order as the other full-row reads.
            ShortcutEntity shortcutEntity = new ShortcutEntity(cursor.getInt(cursorIndexOfId), cursor.getString(cursorIndexOfPackageName), cursor.getString(cursorIndexOfClassName), cursor.getLong(cursorIndexOfUser), cursor.getString(cursorIndexOfShortcutId), cursor.getString(cursorIndexOfLaunchIntents), cursor.getString(cursorIndexOfCategories), cursor.getString(cursorIndexOfLabel), cursor.getString(cursorIndexOfOriginalLabel), cursor.getString(cursorIndexOfNormalizedLabel), cursor.getInt(cursorIndexOfFlags), cursor.getBlob(cursorIndexOfIcon), cursor.getInt(cursorIndexOfIconColor), cursor.getBlob(cursorIndexOfOriginalIcon), cursor.getInt(indexOfOriginalIconColor), cursor.getLong(indexOfTimeStamp), cursor.getInt(cursorIndexOfType), cursor.getInt(cursorIndexOfFallbackAppId), cursor.getInt(cursorIndexOfAppId), cursor.getInt(cursorIndexOfUsage), cursor.getString(cursorIndexOfIconRes), cursor.getString(cursorIndexOfLongLabel), cursor.getInt(cursorIndexOfRank));
            list.add(shortcutEntity);
         }

         entityList = list;
      } finally {
         cursor.close();
         query.release();
      }

      return entityList;
   }
}
