/*
 * Feature item holding a source item and the screen point it was opened from. Constructing it
 * prepares the toolbar and records the adapter factory's current type. launch computes the point
 * and sets the new item as current in the playback holder.
 */
package app.core

import android.graphics.Point
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.ui.HomeActivity

class ViewCenterItem(
	launcher: LauncherContext,
	val screen: ItemSource,
	val touchPoint: Point,
) : HomeFeature(launcher) {

	val source: ActionType = launcher.adapterFactory.currentType()

	init {
		launcher.homeActivity.prepareToolbar()
	}

	override fun createItem(activity: HomeActivity): DetailsDialog {
		return DetailsDialog(owner, activity, this)
	}

	companion object {
		fun launch(launcher: LauncherContext, view: View, item: ItemSource) {
			// A FeedItem with infoId 5 opens nothing.
			if (item is FeedItem && item.infoId == 5) {
				return
			}

			// Anchor point is the center of the view on screen
			val loc = IntArray(2)
			view.getLocationOnScreen(loc)

			// For example, a view at (40, 100) sized 200 by 50 gives the point (140, 125). Odd
			// sizes truncate, so a width of 201 adds 100.
			loc[0] += (view.width / 2.0f).toInt()
			loc[1] += (view.height / 2.0f).toInt()

			launcher.playbackHolder().setCurrent(ViewCenterItem(launcher, item, Point(loc[0], loc[1])))
		}
	}
}
