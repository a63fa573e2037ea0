package dralalio.launcher.util

/**
 * Switches for parts of the launcher that a build turns on or off.
 */
object FeatureFlags {
    /** Tests of the first boot run the favorites path even when the boot state says otherwise. */
    fun isBootCheckSkipped() = false

    fun isNotificationListenerSupported() = true

    fun isSesameEnabled() = true

    fun isSesameSupported() = true

    fun isDotsPackEnabled() = true

    fun isProIconPackLocked() = true

    const val mediaSuggestionsEnabled = false
}
