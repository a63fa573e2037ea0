package dralalio.launcher.core

/**
 * A part that lives as long as the launcher and is told when it goes away.
 */
interface LauncherListener {
    fun onDestroy() {}

    fun onRelease() {}
}
