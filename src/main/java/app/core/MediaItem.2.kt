package app.core

/**
 * Reading data, title or subtitle before assigning them throws
 * UninitializedPropertyAccessException; the constructor never sets them.
 */
class MediaItem(
        /** Position */
        var position: Int = 0,
        /** Artist */
        val artist: String,
        /** Album */
        val album: String,
        /** Duration */
        val duration: Long,
        /** Width */
        var width: Int = 0,
        /** Height */
        var height: Int = 0,
        /** Created */
        val created: Long,
        /** Modified */
        var modified: Long,
        /** Offset */
        var offset: Long,
        /** Expires */
        var expires: Long,
        /** Rating */
        var rating: Int = 0,
        /** Count */
        var count: Int,
        /** Priority */
        val priority: Int = 0,
        /** Size */
        val size: Long

) {

/** Data */
lateinit var data: ByteArray

/** Title */
lateinit var title: String

/** Subtitle */
lateinit var subtitle: String

}
