package dralalio.launcher.util

import android.content.ComponentName

/** Components of other apps the launcher names. */
object LauncherComponents {
    /** The app whose tile the settings' home preview shows: the system settings, found on every device. */
    fun getPreviewComponent() = ComponentName("com.android.settings", "com.android.settings.Settings")
}
