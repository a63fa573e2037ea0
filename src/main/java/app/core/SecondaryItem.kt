package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

class SecondaryItem(launcher: LauncherContext) : LauncherItem(launcher) {
    /**
     * Each call builds a new SheetDialog tied to this item.
     */
    override fun createItem(activity: HomeActivity) = SheetDialog(owner, activity, this)
}
