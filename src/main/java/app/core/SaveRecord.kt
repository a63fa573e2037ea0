/*
 * Room row holding a feed item reference, a key and a timestamp.
 */
package app.core

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import dralalio.launcher.savesystem.sql.FeedItemRef

/**
 * Column names differ from property names: rowId maps to "date", timestamp maps to "flags", and
 * the payload's fields get the "item_" prefix.
 */
@Entity(tableName = "Oc")
class SaveRecord(
    @PrimaryKey @ColumnInfo(name = "date") val rowId: Long,
    @Embedded(prefix = "item_") val payload: FeedItemRef,
    @ColumnInfo(name = "flags") val timestamp: Long
) {
    override
    fun toString() = "AgTPwgm0Z+0(KQb+yQ=$rowId, JAnswzSZ=$payload, Kwvryw4=$timestamp)"
}
