/*
 * Factory that always reports itself supported and builds a UsageDialog for a HomeActivity from
 * the inherited owner and itself.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

class HomeItemFactory(context: LauncherContext) : ItemFactory(context) {

    override fun createItem(activity: HomeActivity): UsageDialog {
        return UsageDialog(owner, activity, this)
    }

    override fun isSupported(): Boolean {
        return true
    }
}
