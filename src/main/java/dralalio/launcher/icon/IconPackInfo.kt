package dralalio.launcher.icon

/**
 * Both fields may be null; isProOnly is false unless given.
 */
data class IconPackInfo(
    val packageName: String?,
    val label: String?,
    val isProOnly: Boolean = false
)
