package app.core

import dralalio.launcher.core.LauncherContext

/**
 * The home list's header: the clock and date ([ClockTileHolder]). It sits above the home widget
 * ([root], the home widget feed), or below it when [swapped] (SWAP_CLOCK_WITH_WIDGET).
 */
class ClockWidgetItem(launcher: LauncherContext, private val swapped: Boolean, private val root: FeedData?) :
    HomeItem(launcher, 2, if (swapped) -2L else -1L), ItemsProvider {

    override val items = if (swapped) Alignment.CLOCK_SWAPPED else Alignment.CLOCK

    override val itemCount = 0

    /** Whether the widget it swaps places with is there. */
    fun hasWidget() = root?.items?.isNotEmpty() == true

    override fun equals(other: Any?) = other is ClockWidgetItem && other.swapped == swapped

    override fun hashCode() = swapped.hashCode()
}
