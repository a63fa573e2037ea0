/*
 * Reads and writes Widget rows with raw SQL through the Room database's open helper. getAll maps
 * every row to a WidgetEntry, insert adds one and returns its new id, and the setters and delete
 * each change one row by id.
 */
package dralalio.launcher.savesystem.sql

import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.core.WidgetEntry

/**
 * The Widget table: one row per widget placed on home.
 */
class WidgetDao(private val db: RoomDatabase) {

    /**
     * The column indexes read below follow this select list's order, so a change to one needs the
     * other.
     */
    fun getAll(): List<WidgetEntry> =
        db.query(SimpleSQLiteQuery("SELECT id, package_name, class_name, user, time_stamp, widget_id, width, height, alignment, label, normalized_label, flags FROM Widget")).use { c ->
            List(c.count) {
                // The cursor starts before the first row, so each item moves it on before reading.
                c.moveToNext()
                // Columns map by position: width to widthPercent, height to minHeightDp, alignment
                // to mode, label to title, normalized_label to subtitle.
                WidgetEntry(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3), c.getLong(4), c.getInt(5),
                    c.getInt(6), c.getInt(7), c.getInt(8), c.getString(9), c.getString(10), c.getInt(11))
            }
        }

    /** Inserts the row and gives its new id. */
    fun insert(e: WidgetEntry): Int =
        db.openHelper.writableDatabase.compileStatement(
            "INSERT INTO Widget (package_name, class_name, user, time_stamp, widget_id, width, height, alignment, label, normalized_label, flags) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").use { s ->
            SimpleSQLiteQuery.bind(s, arrayOf(e.packageName, e.className, e.userSerial, e.timeStamp, e.widgetId, e.widthPercent, e.minHeightDp, e.mode, e.title, e.subtitle, e.flags))
            // The statement's own insert gives the row id (a separate query may run on another connection).
            s.executeInsert().toInt()
        }

    /**
     * An id with no row changes nothing and raises no error.
     */
    fun setHeight(id: Int, heightDp: Int) =
        db.openHelper.writableDatabase.execSQL("UPDATE Widget SET height = ? WHERE id = ?", arrayOf(heightDp, id))

    /**
     * Writes the alignment value as given, with no check of its range.
     */
    fun setAlignment(id: Int, alignment: Int) =
        db.openHelper.writableDatabase.execSQL("UPDATE Widget SET alignment = ? WHERE id = ?", arrayOf(alignment, id))

    /**
     * Removes only the Widget row; Feed rows that point to it are left for FeedItemRefDao.remove.
     */
    fun delete(id: Int) =
        db.openHelper.writableDatabase.execSQL("DELETE FROM Widget WHERE id = ?", arrayOf(id))
}
