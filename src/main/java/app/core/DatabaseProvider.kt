/*
 * Builds the app's Room database over the file named DataBase and registers hand-written SQL
 * migrations between schema versions 40 and 47. Each step is a CallbackMigration that wraps a
 * lambda. When an older file is opened, Room picks and chains the steps by their start and end
 * versions and calls migrate on each, which runs that lambda's SQL on the open database. The
 * lambdas share only the passed Context, which is used to read the current user's serial number.
 */
package app.core

import android.content.Context
import android.os.Process
import android.os.UserManager
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dralalio.launcher.savesystem.sql.DataBase

object DatabaseProvider {
    /**
     * Each call builds a separate database instance over the same file.
     */
    fun createDatabase(context: Context): DataBase {
        val builder = Room.databaseBuilder(context, DataBase::class.java, "DataBase")

        // Room keys each step by its versions, so array order does not matter; an installed
        // version with no chain of steps to DataBase's declared version makes Room throw when the
        // database is first opened.
        val migrations = arrayOf(
            CallbackMigration(40, 41) { db: SupportSQLiteDatabase ->
                db.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id")
            },
            CallbackMigration(41, 42) { db: SupportSQLiteDatabase ->
                db.execSQL("ALTER TABLE AppEntity ADD COLUMN rank INTEGER NOT NULL DEFAULT 0")
            },
            CallbackMigration(42, 43) { db: SupportSQLiteDatabase ->
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                // The serial number, not the handle, is stored, so rows that already exist get the
                // current profile's serial as their user through the column defaults below.
                val user = userManager.getSerialNumberForUser(Process.myUserHandle())
                db.execSQL("ALTER TABLE ShortcutEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                db.execSQL("ALTER TABLE WidgetEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                db.execSQL("ALTER TABLE AppEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                db.execSQL("ALTER TABLE NSCEntity ADD COLUMN user INTEGER NOT NULL DEFAULT $user")
                // The two-column unique index is replaced by one that includes user, so the same
                // package and class can appear once per user, e.g. once under serial 0 and once
                // under serial 10.
                db.execSQL("DROP INDEX index_AppEntity_package_name_class_name")
                db.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON `AppEntity` (package_name, class_name, user)")
            },
            CallbackMigration(43, 44) { db ->
                db.execSQL("CREATE TABLE IF NOT EXISTS Feed ( 'id' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL,'item_index' INTEGER NOT NULL, PRIMARY KEY('id','type','item_index'))")
                db.execSQL("CREATE TABLE IF NOT EXISTS App ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB NOT NULL, 'icon_color' INTEGER NOT NULL, 'version_code' 'INTEGER' NOT NULL, 'install_date' INTEGER NOT NULL, 'added_to_db_date' INTEGER NOT NULL, 'last_updated_date' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'categories' INTEGER NOT NULL, 'store_cat' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'rank' INTEGER NOT NULL, PRIMARY KEY(id))")
                db.execSQL("CREATE TABLE IF NOT EXISTS Widget ( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT NOT NULL, 'user' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'widget_id' INTEGER NOT NULL, 'width' INTEGER NOT NULL, 'height' INTEGER NOT NULL, 'alignment' INTEGER NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS Shortcut( 'id' INTEGER NOT NULL, 'package_name' TEXT NOT NULL, 'class_name' TEXT, 'user' INTEGER NOT NULL, 'shortcut_id' TEXT NOT NULL, 'launch_intents' TEXT NOT NULL, 'categories' TEXT NOT NULL, 'label' TEXT NOT NULL, 'normalized_label' TEXT NOT NULL, 'flags' INTEGER NOT NULL, 'icon' BLOB, 'icon_color' INTEGER NOT NULL, 'custom_icon' BLOB, 'custom_icon_color' INTEGER NOT NULL, 'time_stamp' INTEGER NOT NULL, 'type' INTEGER NOT NULL, 'fallback_app_id' INTEGER NOT NULL, 'app_id' INTEGER NOT NULL, 'usage' INTEGER NOT NULL, 'icon_res' TEXT, 'long_label' TEXT, 'rank' INTEGER NOT NULL, 'disabled_message' TEXT, 'disabled_reason' INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS Oc ( 'date' INTEGER NOT NULL, 'item_id' INTEGER NOT NULL, 'item_type' INTEGER NOT NULL, 'flags' INTEGER NOT NULL, PRIMARY KEY('date'))")
                // Rows are copied before the DROP TABLE statements below remove their sources;
                // FeedEntity.feed_type becomes Feed.id, and every copied row gets type 0.
                db.execSQL("INSERT INTO Feed (id, type, item_index, item_id, item_type) SELECT feed_type, 0, feed_index, id, type FROM FeedEntity")
                // Columns are renamed on the way: usage_rank to usage, app_type to categories,
                // modified_icon to icon, icon_color_vibrant to icon_color and corrected_label to
                // normalized_label, while store_cat starts at 0.
                db.execSQL("INSERT INTO App (id, package_name, class_name, user, flags, icon_color, version_code, install_date, added_to_db_date, last_updated_date, usage ,rank, store_cat, categories,icon,label,normalized_label) SELECT id, package_name, class_name, user, flags, icon_color_vibrant, version_code, install_date, added_to_db_date, last_updated_date, usage_rank, rank, 0, app_type, modified_icon, label, corrected_label FROM AppEntity")
                // Every old OcEntity row becomes item_type 0 with flags 1.
                db.execSQL("INSERT INTO Oc (date, item_id, item_type, flags) SELECT date, id, 0, 1 FROM OcEntity")
                // Runs after the copy so that feed rows copied with id 24 end up with id 7.
                db.execSQL("UPDATE Feed SET id = 7 WHERE id = 24")
                db.execSQL("DROP TABLE AppEntity")
                db.execSQL("DROP TABLE FeedEntity")
                // Widget and Shortcut were created empty above and nothing is copied into them, so
                // the rows in WidgetEntity, NSCEntity and ShortcutEntity are discarded here.
                db.execSQL("DROP TABLE WidgetEntity")
                db.execSQL("DROP TABLE NSCEntity")
                db.execSQL("DROP TABLE ShortcutEntity")
                db.execSQL("DROP TABLE OcEntity")
                // Created after the copy; any duplicate (package_name, class_name, user) rows in
                // App would make this statement fail.
                db.execSQL("CREATE UNIQUE INDEX app_entity_pcu_index ON App (package_name, class_name, user)")
            },
            CallbackMigration(44, 45) { db ->
                db.execSQL("CREATE TABLE IF NOT EXISTS Post ('id' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'type' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, 'img_url' TEXT, 'content' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('id'))")
                // Options are declared to cascade when their Post is deleted or its id changes.
                db.execSQL("CREATE TABLE IF NOT EXISTS VoteOption ('id' INTEGER NOT NULL, 'post' INTEGER NOT NULL, 'data' TEXT NOT NULL, PRIMARY KEY('id'), FOREIGN KEY('post') REFERENCES 'Post'('id') ON UPDATE CASCADE ON DELETE CASCADE)")
                db.execSQL("CREATE  INDEX index_VoteOption_post ON VoteOption ('post')")
                db.execSQL("CREATE TABLE IF NOT EXISTS Purchase ('purchase_token' TEXT NOT NULL,'sku' TEXT NOT NULL, 'purchase_time' INTEGER NOT NULL, 'order_id' TEXT NOT NULL, 'jwt' TEXT, 'flags' INTEGER NOT NULL, PRIMARY KEY('purchase_token'))")
                // SQLite's ALTER TABLE cannot turn id into AUTOINCREMENT or drop columns, so
                // Shortcut is rebuilt: create the new table, copy the rows, drop the old table,
                // then rename.
                db.execSQL("CREATE TABLE IF NOT EXISTS ShortcutNew (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `class_name` TEXT, `user` INTEGER NOT NULL, `shortcut_id` TEXT NOT NULL, `launch_intents` TEXT NOT NULL, `categories` TEXT NOT NULL, `label` TEXT NOT NULL, `original_label` TEXT, `normalized_label` TEXT NOT NULL, `flags` INTEGER NOT NULL, `icon` BLOB, `icon_color` INTEGER NOT NULL, `original_icon` BLOB, `original_icon_color` INTEGER NOT NULL, `time_stamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `fallback_app_id` INTEGER NOT NULL, `app_id` INTEGER NOT NULL, `usage` INTEGER NOT NULL, `icon_res` TEXT, `long_label` TEXT, `rank` INTEGER NOT NULL)")
                // original_label and original_icon start as NULL and original_icon_color as 0;
                // disabled_message and disabled_reason have no target column, so their values are
                // not kept.
                db.execSQL("INSERT INTO ShortcutNew (id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, original_label, normalized_label, flags, icon, icon_color, original_icon, original_icon_color, time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank) SELECT id, package_name, class_name, user, shortcut_id, launch_intents, categories, label, NULL,           normalized_label, flags, icon, icon_color, NULL,          0,                   time_stamp, type, fallback_app_id, app_id, usage, icon_res, long_label, rank FROM Shortcut")
                db.execSQL("DROP TABLE Shortcut")
                db.execSQL("ALTER TABLE ShortcutNew RENAME TO Shortcut")
            },
            CallbackMigration(45, 46) { db ->
                db.execSQL("UPDATE Widget SET alignment = 0 WHERE alignment = 1")
                // Order matters: 1 becomes 0 first, then 2 becomes 1, so a row at 2 ends at 1 and
                // a row at 1 ends at 0; if the statements were swapped, former 2s would also end
                // at 0.
                db.execSQL("UPDATE Widget SET alignment = 1 WHERE alignment = 2")
            },
            CallbackMigration(47, 46) { db ->
                db.execSQL("DROP TABLE IF EXISTS ContextualProfile")
            }
        )
        // The set includes one downward step, 47 to 46, which drops ContextualProfile if it is
        // present when a version-47 file is opened while DataBase declares 46.
        builder.addMigrations(*migrations)

        // Room does not open or migrate the file here; the migrations run on first access.
        return builder.build()
    }

    // Migration whose work is done by the given callback.
    class CallbackMigration(
        startVersion: Int,
        endVersion: Int,
        private val callback: (SupportSQLiteDatabase) -> Unit,
    ) : Migration(startVersion, endVersion) {
        /**
         * Room calls this with the open database while moving across this step's versions, and any
         * exception from the callback's SQL propagates out of the upgrade.
         */
        override fun migrate(db: SupportSQLiteDatabase) {
            callback.invoke(db)
        }
    }
}
