package app.core

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * Switches the home list between the home presenter and the other screens (all apps, search,
 * pickers). The current screen's items fill the one [TileAdapter]; the toolbar and FAB follow its
 * [ActionType]; the activity's FAB, gestures and search field are passed on here.
 *
 * Screens (BaseLauncherLayout) give: `actionType`, `items`, `onStart()`, `onResume()`, `onPause()`.
 */
class ScreenSwitcher(private val launcher: LauncherContext) {

	val adapter = TileAdapter(launcher)
	val touchCallback = SwipeActionCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END, adapter)

	/** Set by the list controller while the home activity shows the list. */
	var recyclerView: RecyclerView? = null

	/** The tile selected by a drag or swipe, -1 when none. */
	var selectedIndex = -1

	private val home: HomePresenter by lazy { HomePresenter(launcher, adapter) }
	private var current: BaseLauncherLayout? = null

	fun getLayout(): BaseLauncherLayout = home

	fun currentScreen(): BaseLauncherLayout = current ?: home.also { show(it) }

	fun currentType(): ActionType = currentScreen().actionType

	/** Puts [screen] in the list in place of the current one. */
	fun show(screen: BaseLauncherLayout) {
		val previous = current
		if (previous === screen) return refreshAll()
		previous?.onPause()
		current = screen
		screen.onStart()
		screen.onResume()
		val type = screen.actionType
		val search = type == ActionType.SEARCH || type == ActionType.CUSTOM_ICON_SEARCH
		launcher.searchState().show(if (type == ActionType.HOME) null else "", search, type != ActionType.HOME,
				if (type == ActionType.HOME) TintedDrawable(launcher.context, R.drawable.ic_outline_search_24dp) else null)
		launcher.searchBar().setVisible(search)
		refreshAll()
		scrollToPosition(0)
	}

	fun openScreen(screen: BaseLauncherLayout) = show(screen)

	/** Back to the home list. */
	fun clear() = show(home)

	/** Builds the current screen's list again. */
	fun restart() {
		currentScreen().onStart()
		refreshAll()
	}

	/** Shows the current screen's items. */
	fun refreshAll() {
		adapter.replaceTiles(currentScreen().items.toList())
	}

	fun notifyChanged() = refreshAll()

	fun notifyItemMoved(from: Int, to: Int) = refreshAll()

	fun scrollToPosition(position: Int) {
		recyclerView?.scrollToPosition(position)
	}

	fun startSearch() = show(SearchScreen(launcher, home))

	fun isEmptyQuery(): Boolean = (current as? SearchScreen)?.currentQuery.isNullOrEmpty()

	fun clearQuery() {
		(current as? SearchScreen)?.setQueryText("")
	}

	/** An upward fling on the home list opens all apps. */
	fun onSwipeUp(): Boolean {
		if (currentType() != ActionType.HOME) return false
		show(AllAppsScreen(launcher, home))
		return true
	}

	fun onLongPress() = startSearch()

	/** Debug command: shows [card] on the home list. */
	fun infoTest(card: HomeItem) {
		home.applyItem(card, true)
		show(home)
	}

	// What the tile adapter asks of the current screen
	fun canSwipe(tile: Tile): Boolean = tile.isEnabled() && currentScreen().isEditable()

	fun canMove(from: Int, to: Int): Boolean = currentScreen().isEditable() && from != to

	fun onSwipeCleared() {
		selectedIndex = -1
	}

	fun onFabClick() {
		if (currentType() == ActionType.HOME) startSearch() else clear()
	}
}
