package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LaunchOptions

/** Names where a launch started, for the analytics event: the source view's bounds. */
object LaunchLocation {
    fun describe(launcher: LauncherContext, source: LaunchOptions?): String = source?.sourceBounds?.flattenToString() ?: "unknown"
}
