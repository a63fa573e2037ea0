package dralalio.launcher.ui

import androidx.core.content.edit
import dralalio.launcher.core.LauncherContext

/**
 * The settings the typed debug commands change: "demo" shows the one-time tutorial cards again,
 * "mydeviceisrooted" puts every setting back to its default.
 */
class DebugSettings(private val launcher: LauncherContext) {

	fun clearDemo() = launcher.prefs().edit {
		remove("dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL")
		remove("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL")
	}

	fun resetAll() = launcher.prefs().edit { clear() }
}
