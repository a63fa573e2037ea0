package app.core

import android.content.Context
import dralalio.launcher.util.LaunchOptions

/** Names where a launch started, for the analytics event: the source view's bounds. */
object LaunchLocation {
    fun describe(context: Context, source: LaunchOptions?): String = source?.sourceBounds?.flattenToString() ?: "unknown"
}
