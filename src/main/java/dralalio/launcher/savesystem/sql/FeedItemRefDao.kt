package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * The Feed table: the items of each feed (id and type), in order of item_index.
 */
class FeedItemRefDao(private val db: RoomDatabase) {

    fun getFeed(id: Int, type: Int): List<FeedItemRef> =
        db.query(SimpleSQLiteQuery("SELECT item_id, item_type FROM Feed WHERE id = ? AND type = ? ORDER BY item_index", arrayOf(id, type))).use { c ->
            List(c.count) { c.moveToNext(); FeedItemRef(c.getInt(0), c.getInt(1)) }
        }

    /** Replaces the stored items of one feed with [refs], in one transaction. */
    fun replaceFeed(id: Int, type: Int, refs: List<FeedItemRef>) = db.runInTransaction {
        val sql = db.openHelper.writableDatabase
        sql.execSQL("DELETE FROM Feed WHERE id = ? AND type = ?", arrayOf(id, type))
        refs.forEachIndexed { i, ref ->
            sql.execSQL("INSERT INTO Feed (id, type, item_id, item_type, item_index) VALUES (?, ?, ?, ?, ?)", arrayOf(id, type, ref.id, ref.infoId, i))
        }
    }

    /** Takes one item off every feed. */
    fun remove(itemId: Int, itemType: Int) =
        db.openHelper.writableDatabase.execSQL("DELETE FROM Feed WHERE item_id = ? AND item_type = ?", arrayOf(itemId, itemType))
}
