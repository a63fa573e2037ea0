package app.core

import android.content.pm.ShortcutInfo
import dralalio.launcher.core.Launcher

/** App shortcuts on systems before Android 7.1, which have none: always an empty list. */
object ShortcutQuery {
    fun load(launcher: Launcher): List<ShortcutInfo> = emptyList()
}
