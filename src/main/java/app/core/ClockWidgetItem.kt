package app.core

import androidx.core.view.isVisible
import dralalio.launcher.core.LauncherContext

/**
 * The home list's header ([ClockTileHolder]): the clock and date, as the settings show them, and the at-a-glance line
 * (weather, battery). It sits just below the top padding, or, when [swapped]
 * (SWAP_CLOCK_WITH_WIDGET), just below the home widget, the item of [root] (the home widget feed).
 */
class ClockWidgetItem(launcher: LauncherContext, private val swapped: Boolean, root: FeedData?) :
    HomeItem(launcher, 2, if (swapped) -2L else -1L), ItemsProvider {

    override val items = if (swapped) Alignment.WIDGET else Alignment.PADDING_TOP

    override val itemCount = 1

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        val glance = launcherContext.glanceController().glanceInfo
        val prefs = launcherContext.preferences
        // Show clock, Show date and Show AM/PM (of a 12-hour clock) of the settings.
        (holder as ClockTileHolder).clockView.isVisible = prefs.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true)
        holder.clockView.format12Hour = if (prefs.getBoolean("dralalio.launcher.key.SHOW_AM_PM", true)) "h:mm a" else "h:mm"
        holder.dateView.isVisible = prefs.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true)
        holder.glanceView.text = listOfNotNull(
            glance.weather?.let { listOfNotNull(it.temperature, it.summary).joinToString(" ") },
            glance.battery?.text
        ).joinToString(" · ")
    }

    override fun equals(other: Any?) = other is ClockWidgetItem && other.swapped == swapped

    override fun hashCode() = swapped.hashCode()
}
