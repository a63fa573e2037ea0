package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LaunchOptions

/** The actions the app actions popup lists. */
typealias ActionInfo = ShortcutItem

/**
 * One action row of the app actions popup: an app shortcut (or another item the app offers),
 * opened on tap.
 */
class ShortcutItem(launcher: LauncherContext, val info: ItemInfo, val index: Int) : Tile(launcher, 9, info.title) {

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		(holder as? PreviewViewHolder)?.let {
			it.titleView?.text = title
			it.iconImageView?.setImageDrawable(info.getIcon() ?: info.loadIcon().also { icon -> info.setIcon(icon) })
		}
	}

	override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
		info.open(launcherContext, view, LaunchOptions.fromView(view))
		launcherContext.actionsManager.closeActions()
	}

	/** The title, which the notification's own actions are matched against. */
	override fun toString() = title.toString()
}
