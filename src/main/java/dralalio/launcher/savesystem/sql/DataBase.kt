package dralalio.launcher.savesystem.sql

import androidx.room.Database
import androidx.room.RoomDatabase
import app.core.AppDao
import app.core.AppRecord
import app.core.SaveRecord
import app.core.SecondaryIdDao
import app.core.ShortcutDao
import app.core.ShortcutEntity

/**
 * The launcher's Room database (file "DataBase"); DatabaseProvider builds it.
 */
@Database(
    entities = [AppRecord::class, ShortcutEntity::class, SaveRecord::class],
    version = 46
)
abstract class DataBase : RoomDatabase() {
    abstract fun appDao(): AppDao

    abstract fun shortcutDao(): ShortcutDao

    abstract fun secondaryIdDao(): SecondaryIdDao

    fun feedItemRefDao() = FeedItemRefDao(this)
}
