package dralalio.launcher.util

import android.content.pm.ShortcutInfo

/** A package of one user, as the shortcut callbacks name it. */
typealias AppKeyUser = NotificationKey

/** The shortcuts one package now has, as LauncherApps reported them. */
class ShortcutsChange<T>(val key: T, val shortcuts: List<ShortcutInfo>)
