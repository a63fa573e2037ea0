package dralalio.launcher.scrollbar

import app.core.HomeItem
import dralalio.launcher.core.LauncherContext

/** The widget picker's rows in order, and the scrollbar sections of their titles ([header]). */
class WidgetScrollbar(launcher: LauncherContext, capacity: Int) {

    val items = ArrayList<HomeItem>(capacity)
    val header = ArrayList<ScrollbarHolder>()

    fun addItem(item: HomeItem) {
        items.add(item)
        item.scrollbar?.let { if (it !in header) header.add(it) }
    }
}
