package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.HomeWidgetViewHolder

/**
 * The home list's row of the home widget ([WidgetTile], the item of the home-widget feed): the
 * widget itself, below the top padding. A long press opens the widget's options (resize, fill
 * screen, replace, remove).
 */
class SearchItem(launcher: LauncherContext, val widget: WidgetTile) : HomeItem(launcher, 18), ItemsProvider {

	override val itemCount = 0

	override val items = Alignment.WIDGET

	override fun onBindViewHolderInternal(holder: TileAdapter.TileViewHolder) {
		(holder as HomeWidgetViewHolder).bind(widget)
	}

	override fun onLongClick(holder: TileAdapter.TileViewHolder, view: View): Boolean {
		ViewCenterItem.launch(launcherContext, view, widget)
		return true
	}

	/** The widget's size and mode change in place, so the row is always bound again. */
	override fun contentsEqual(other: Tile): Boolean = false
}
