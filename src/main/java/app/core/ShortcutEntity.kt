package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the Shortcut table.
 */
@Entity(tableName = "Shortcut")
class ShortcutEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") var packageName: String?,
    @ColumnInfo(name = "class_name") var className: String?,
    var user: Long,
    @ColumnInfo(name = "shortcut_id") var shortcutId: String?,
    @ColumnInfo(name = "launch_intents") var launchIntents: String?,
    var categories: String?,
    var label: String?,
    @ColumnInfo(name = "original_label") var originalLabel: String?,
    @ColumnInfo(name = "normalized_label") var normalizedLabel: String?,
    var flags: Int,
    var icon: ByteArray?,
    @ColumnInfo(name = "icon_color") var iconColor: Int,
    @ColumnInfo(name = "original_icon") var originalIcon: ByteArray?,
    @ColumnInfo(name = "original_icon_color") var originalIconColor: Int,
    @ColumnInfo(name = "time_stamp") var timeStamp: Long,
    var type: Int,
    @ColumnInfo(name = "fallback_app_id") var fallbackAppId: Int,
    @ColumnInfo(name = "app_id") var appId: Int,
    var usage: Int,
    @ColumnInfo(name = "icon_res") var iconRes: String?,
    @ColumnInfo(name = "long_label") var longLabel: String?,
    var rank: Int
)
