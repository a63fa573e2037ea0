package dralalio.launcher.savesystem

/** A change to the stored apps of some packages. */
object AppChange {
    enum class Type { ADD, REMOVE_DISABLE, REMOVE_HIDE, REMOVE_DELETE }
}
