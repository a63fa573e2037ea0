package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index lets no two rows share the same package, class and user.
 */
@Entity(tableName = "App", indices = [Index(value = ["package_name", "class_name", "user"], unique = true, name = "app_entity_pcu_index")])
class AppRecord(
        /** Position */
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var position: Int = 0,
        /** Artist */
        @ColumnInfo(name = "package_name") val artist: String,
        /** Album */
        @ColumnInfo(name = "class_name") val album: String,
        /** Duration */
        @ColumnInfo(name = "user") val duration: Long,
        /** Width */
        @ColumnInfo(name = "flags") var width: Int = 0,
        /** Height */
        @ColumnInfo(name = "icon_color") var height: Int = 0,
        /** Created */
        @ColumnInfo(name = "version_code") val created: Long,
        /** Modified */
        @ColumnInfo(name = "install_date") var modified: Long,
        /** Offset */
        @ColumnInfo(name = "added_to_db_date") var offset: Long,
        /** Expires */
        @ColumnInfo(name = "last_updated_date") var expires: Long,
        /** Rating */
        @ColumnInfo(name = "usage") var rating: Int = 0,
        /** Count */
        @ColumnInfo(name = "rank") var count: Int,
        /** Priority */
        @ColumnInfo(name = "store_cat") val priority: Int = 0,
        /** Size */
        @ColumnInfo(name = "categories") val size: Long

) {

/** Data */
@ColumnInfo(name = "icon") lateinit var data: ByteArray

/** Title */
@ColumnInfo(name = "label") lateinit var title: String

/** Subtitle */
@ColumnInfo(name = "normalized_label") lateinit var subtitle: String

/** The same columns under the names the app scan and the entity factory read. */
val packageName get() = artist
val className get() = album
/**
 * The user column holds a serial number, which FeedRegistry.loadItem turns back into a user
 * handle.
 */
val userSerial get() = duration
/**
 * Setting flags writes width, so the change lands in the flags column when the row is saved.
 */
var flags: Int get() = width; set(value) { width = value }
val installTime get() = modified
val versionCode get() = created
val stateVersion get() = expires

}
