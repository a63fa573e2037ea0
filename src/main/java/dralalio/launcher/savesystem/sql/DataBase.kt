package dralalio.launcher.savesystem.sql

import androidx.room.Database
import androidx.room.RoomDatabase
import app.core.AppDao
import app.core.AppRecord
import app.core.ItemRepository
import app.core.PostEntity
import app.core.SaveRecord
import app.core.SecondaryIdDao
import app.core.ShortcutDao
import app.core.ShortcutEntity
import app.core.VoteOption

/**
 * The launcher's Room database (file "DataBase"); DatabaseProvider builds it.
 */
@Database(
    entities = [AppRecord::class, ShortcutEntity::class, SaveRecord::class, PostEntity::class, VoteOption::class],
    version = 46
)
abstract class DataBase : RoomDatabase() {
    abstract fun appDao(): AppDao

    abstract fun shortcutDao(): ShortcutDao

    abstract fun secondaryIdDao(): SecondaryIdDao
    abstract fun itemRepository(): ItemRepository

    fun feedItemRefDao() = FeedItemRefDao(this)

    fun widgetDao() = WidgetDao(this)

    /** The App rows hold the installed apps as last serialized; the next app scan writes them anew. */
    val cachingSerializer get() = this

    fun clearCachedSerializer() = openHelper.writableDatabase.execSQL("DELETE FROM App")
}
