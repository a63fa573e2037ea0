package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.widget.HomeWidgetViewHolder

/** The home widget (feed 5, e.g. a search bar) on the home list, below the clock. */
class SearchItem(launcher: LauncherContext, val widget: WidgetTile) :
    HomeItem(launcher, 18, widget.record.hashCode().toLong()), ItemsProvider {

    override val items = Alignment.WIDGET

    override val itemCount = 0

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        (holder as HomeWidgetViewHolder).bind(widget)
    }

    override fun equals(other: Any?) = other is SearchItem && other.widget == widget

    override fun hashCode() = widget.hashCode()
}
