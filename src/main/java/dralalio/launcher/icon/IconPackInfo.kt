package dralalio.launcher.icon

/**
 * isProOnly is false unless given.
 */
data class IconPackInfo(
    val packageName: String,
    val label: String,
    val isProOnly: Boolean = false
)

typealias PackageEntry = IconPackInfo
