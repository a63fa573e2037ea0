/*
 * Room entity in the Purchase table whose properties map to purchase columns; flags is a bit mask
 * read by the boolean getters, and key appends it to BuildInfo.Formatter's output.
 */
package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Purchase")
class ResourceItem(
        @PrimaryKey @ColumnInfo(name = "purchase_token") override val title: String,
        @ColumnInfo(name = "sku") override val url: String,
        @ColumnInfo(name = "purchase_time") override val timestamp: Long,
        @ColumnInfo(name = "order_id") override val subtitle: String,
        @ColumnInfo(name = "jwt") val category: String,
        val flags: Int
) : BuildInfo {
    override val key: String
        get() = "${BuildInfo.Formatter.format(this)}--F$flags"

    override val isEditable: Boolean
        get() = flags and 0x02 == 0x02

    /**
     * For example, flags 0x03 with no test in url gives active and editable, not hidden, so
     * visible; adding 0x10 hides it.
     */
    val isVisibleItem: Boolean
        get() = isActive && isEditable && !isHidden && !isTestItem

    val isDirectory: Boolean
        get() = flags and 0x08 == 0x08

    val isLocked: Boolean
        get() = flags and 0x20 == 0x20

    val isTestItem: Boolean
        get() = url.contains("test")

    val isHidden: Boolean
        get() = flags and 0x10 == 0x10

    val isActive: Boolean
        get() = flags and 0x01 == 0x01
}
