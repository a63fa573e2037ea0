package dralalio.launcher.scrollbar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.StatusBarPeekListener
import dralalio.launcher.core.LauncherContext

/**
 * Vertical list layout of the home screen. Pulling down past the top starts the status bar peek
 * tracking of [touchListener].
 */
class HomeScreenLayoutManager(
	launcher: LauncherContext,
	private val scrollbarView: ScrollbarView,
	private val touchListener: StatusBarPeekListener
) : LinearLayoutManager(launcher.context, RecyclerView.VERTICAL, false) {

	override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
		val scrolled = super.scrollVerticallyBy(dy, recycler, state)
		if (dy < 0 && scrolled > dy) {
			touchListener.setTracking(true)
		}
		scrollbarView.scrollbar?.refresh()
		return scrolled
	}
}
