package dralalio.launcher.icon

/**
 * A resolved icon as stored in the App table: PNG bytes and the install date stored with them.
 */
class IconData(val bytes: ByteArray?, val timestamp: Long) {
    fun toBytes() = bytes

    companion object {
        fun fromBytes(bytes: ByteArray) = IconData(bytes, System.currentTimeMillis())
    }
}
