package dralalio.launcher.util

import android.graphics.drawable.Drawable

/** What the screens show of the launcher's state: the header's drawable. */
class LauncherState(val headerData: Drawable?)

typealias DataChange = LauncherState

/** An event sent to the registered screens. */
class LauncherEvent(val type: Int)
