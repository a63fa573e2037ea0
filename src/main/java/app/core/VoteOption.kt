package app.core

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One vote option of a post; rows go with their post.
 */
@Entity(
    tableName = "VoteOption",
    foreignKeys = [ForeignKey(entity = PostEntity::class, parentColumns = ["id"], childColumns = ["post"], onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.CASCADE)],
    indices = [Index("post")]
)
class VoteOption(@PrimaryKey val id: Int, val post: Int, val data: String?)
