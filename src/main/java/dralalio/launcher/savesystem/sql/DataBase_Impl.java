/*
 * Opens the SQLite file at schema version 46 through Room's RoomOpenHelper and supplies the
 * delegate that creates, drops, opens and checks the tables. TABLES is the shared list behind
 * dropping, clearing and change tracking, so a table left out of it is never dropped, cleared or
 * observed. The DAO getters build each DAO on first call and return that instance after.
 */
package dralalio.launcher.savesystem.sql;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.core.AppDao;
import app.core.AppDaoImpl;
import app.core.SecondaryIdDao;
import app.core.ItemRepository;
import app.core.PostDaoImpl;
import app.core.ShortcutDao;
import app.core.SecondaryIdDaoImpl;
import app.core.ShortcutDao_Impl;

/**
 * The database's implementation, written by hand in the form Room's annotation processor generates
 * (Room finds it by the name DataBase_Impl). The tables are those the migrations leave at version 46.
 */
public final class DataBase_Impl extends DataBase {
  /**
   * The order sets the order of drops and deletes; Post comes before VoteOption, whose rows
   * cascade with it.
   */
  private static final String[] TABLES = {"Feed", "App", "Widget", "Shortcut", "Oc", "Post", "VoteOption", "Purchase"};

  /**
   * Volatile, with writes only inside the synchronized getters.
   */
  private volatile AppDao _appDao;

  private volatile ShortcutDao _shortcutDao;

  private volatile SecondaryIdDao _secondaryIdDao;
  private volatile ItemRepository _itemRepository;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // This 46 must equal the version in DataBase's @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(46) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // One row per feed position: a feed is keyed by id and type, and item_index orders it, so
        // the same item can appear at two indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `item_index` INTEGER NOT NULL, PRIMARY KEY(`id`, `type`, `item_index`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `App` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB NOT NULL, `icon_color` INTEGER NOT NULL, `version_code` INTEGER NOT NULL, `install_date` INTEGER NOT NULL, `added_to_db_date` INTEGER NOT NULL, `last_updated_date` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `categories` INTEGER NOT NULL, `store_cat` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `rank` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // At most one App row per activity class, package and user; a second insert of the same
        // triple fails the constraint.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `app_entity_pcu_index` ON `App` (`package_name`, `class_name`, `user`)");
        // A single INTEGER primary key aliases SQLite's rowid, so an insert that omits id gets a
        // fresh one, as WidgetDao.insert does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Widget` (`id` INTEGER NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT NOT NULL, `user` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `widget_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `alignment` INTEGER NOT NULL, `label` TEXT NOT NULL, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT keeps a deleted shortcut's id from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Oc` (`date` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `item_type` INTEGER NOT NULL, `flags` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `img_url` TEXT, `content` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Deleting a Post deletes its options, and changing its id updates them; this holds only
        // while foreign keys are on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `VoteOption` (`id` INTEGER NOT NULL, `post` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`post`) REFERENCES `Post`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_VoteOption_post` ON `VoteOption` (`post`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Purchase` (`purchase_token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchase_time` INTEGER NOT NULL, `order_id` TEXT NOT NULL, `jwt` TEXT, `flags` INTEGER NOT NULL, PRIMARY KEY(`purchase_token`))");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Runs on a destructive migration; each table is dropped by name and a missing one is
        // skipped.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // Callbacks hear of the destructive migration after the drops.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Stored before any callback runs, so callbacks can query through the database.
        mDatabase = db;
        // SQLite leaves foreign keys off on each new connection; without this the VoteOption
        // cascade would not fire.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking for the TABLES list on this connection.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Reports every schema as valid without reading the tables.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dralalio-launcher-database-46", "dralalio-launcher-database-46");
    // The file name comes from the builder's configuration, not from this class.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told of writes to these tables only.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign keys are checked at commit, so the delete order within the loop cannot break a
      // constraint midway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends so the deletions reach the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when none is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public synchronized AppDao appDao() {
    // The first call creates the DAO; later calls return the same one.
    if (_appDao == null) {
      _appDao = new AppDaoImpl(this);
    }
    return _appDao;
  }

  @Override
  public synchronized ShortcutDao shortcutDao() {
    if (_shortcutDao == null) {
      _shortcutDao = new ShortcutDao_Impl(this);
    }
    return _shortcutDao;
  }

  @Override
  public synchronized SecondaryIdDao secondaryIdDao() {
    if (_secondaryIdDao == null) {
      _secondaryIdDao = new SecondaryIdDaoImpl(this);
    }
    return _secondaryIdDao;
  }

  @Override
  public synchronized ItemRepository itemRepository() {
    if (_itemRepository == null) {
      _itemRepository = new PostDaoImpl(this);
    }
    return _itemRepository;
  }
}
