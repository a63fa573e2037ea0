package dralalio.launcher.savesystem.sql

import androidx.room.ColumnInfo

/**
 * Points at one stored item: its row id and its type (0 app, 1 widget, 2 shortcut, 3 Sesame, 5 app).
 */
data class FeedItemRef(val id: Int, @ColumnInfo(name = "type") val infoId: Int) {
    val itemId get() = id
    val itemType get() = infoId
}
