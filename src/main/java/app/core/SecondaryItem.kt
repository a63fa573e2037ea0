package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

class SecondaryItem(launcher: LauncherContext) : HomeFeature(launcher) {
    /**
     * Each call builds a new ResizeDialog tied to this item.
     */
    override fun createItem(activity: HomeActivity) = ResizeDialog(owner, activity, this)
}
