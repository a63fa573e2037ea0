/*
 * Supplies home items by wrapping the inherited owner, the calling activity and this factory in a
 * SesamePromotionDialog presenter.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

class HomeTabFactory (launcher: LauncherContext) : ItemFactory (launcher) {
    override fun createItem(activity: HomeActivity) : BaseReplyPresenter<out ItemFactory> {
        return SesamePromotionDialog (owner, activity, this)
    }
}
