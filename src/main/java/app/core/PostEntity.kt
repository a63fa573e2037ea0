/*
 * Maps a backend Post to a row of the Room table Post, with the id in column id and the image URL
 * in img_url. Equality and hashing cover every column, so two entities match only when all fields,
 * flags included, agree.
 */
package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import dralalio.launcher.backend.model.common.Post

@Entity(tableName = "Post")
public class PostEntity(
    @PrimaryKey @ColumnInfo(name = "id") public val postId: Int,
    public val title: String?,
    public val type: String?,
    public val timestamp: Long,
    @ColumnInfo(name = "img_url") public val imgUrl: String?,
    public val content: String?,

    public var flags: Int,
) {
    /**
     * Stores isFlagged as 1 or 0, so entities built this way hold only those flag values.
     */
    public constructor(item: Post) : this(
        item.id,
        item.title,
        item.type,
        item.timestamp,
        item.imgUrl,
        item.content,
        flags = if (item.isFlagged) 1 else 0
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is PostEntity
                && postId == other.postId
                && title == other.title
                && type == other.type
                && timestamp == other.timestamp
                && imgUrl == other.imgUrl
                && content == other.content
                && flags == other.flags
    }

    override fun hashCode(): Int {
        var hashcode = postId
        // A null string adds 0, so missing fields still hash consistently.
        hashcode = hashcode * 31 + (if (title == null) 0 else title.hashCode())
        hashcode = hashcode * 31 + (if (type == null) 0 else type.hashCode())
        hashcode = hashcode * 31 + timestamp.hashCode()
        hashcode = hashcode * 31 + (if (imgUrl == null) 0 else imgUrl.hashCode())
        hashcode = hashcode * 31 + (if (content == null) 0 else content.hashCode())
        // flags is mutable, so changing it alters the hash of an entity already kept in a hashed
        // collection.
        return hashcode * 31 + flags
    }

    override fun toString() =
        "PostEntity(id=$postId, title=$title, type=$type, timestamp=$timestamp, imgUrl=$imgUrl, content=$content, flags=$flags)"

}
