package app.core

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/**
 * Switches the home list between the home presenter and the other screens (all apps, search,
 * pickers). The current screen's items fill the one [TileAdapter]; the toolbar and FAB follow its
 * [ActionType]; the activity's FAB, gestures and search field are passed on here.
 *
 * Screens (BaseLauncherLayout) give: `actionType`, `items`, `parent`, `onStart()`, `onResume()`,
 * `onPause()`, `onBackPressed()` and home's Google button (`getGoogleButton()`).
 */
class ScreenSwitcher(private val launcher: LauncherContext) {

	val adapter = TileAdapter(launcher)
	val touchCallback = SwipeActionCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END, adapter)

	/** Set by the list controller while the home activity shows the list. */
	var recyclerView: RecyclerView? = null
	var listController: ListController? = null

	/** The tile selected by a drag or swipe, -1 when none. */
	var selectedIndex = -1

	// While the home list is built, its screen is not current yet: the empty screen stands in.
	private var building = false
	private val homeLazy = lazy { building = true; HomePresenter(launcher, adapter).also { building = false } }
	private val home by homeLazy
	private val none by lazy { object : BaseLauncherLayout(launcher, ActionType.HOME, emptyArray(), null) {} }
	private var current: BaseLauncherLayout? = null

	/** The time the home activity was last resumed. */
	var searchTimestamp = 0L
		private set

	fun setSearchTimestamp(time: Long) {
		searchTimestamp = time
	}

	fun getLayout(): HomePresenter = home

	/** The home list, once it is built. */
	fun headerPresenter(): HomePresenter? = if (homeLazy.isInitialized()) home else null

	fun currentScreen(): BaseLauncherLayout {
		if (current == null && !building) show(home)
		return current ?: none
	}

	fun currentType(): ActionType = currentScreen().actionType

	fun currentMode() = currentType()

	/** Puts [screen] in the list in place of the current one. */
	fun show(screen: BaseLauncherLayout) {
		val previous = current
		if (previous === screen) return refreshAll()
		previous?.onPause()
		current = screen
		screen.onResume()
		updateWarning()
		refreshAll()
		scrollToPosition(0)
	}

	/** The toolbar, search field and FAB of the current screen; home's FAB is its Google button or search. */
	fun updateWarning() {
		val screen = currentScreen()
		val type = screen.actionType
		val search = type == ActionType.SEARCH || type == ActionType.CUSTOM_ICON_SEARCH || type == ActionType.CUSTOM_ICON
		launcher.searchState().show(if (type == ActionType.HOME) null else screen.title ?: "", search, type != ActionType.HOME,
				if (type == ActionType.HOME) screen.getGoogleButton() ?: TintedDrawable(launcher.context, R.drawable.ic_outline_search_24dp) else screen.icon)
		launcher.searchBar().setVisible(search)
	}

	/** The toolbar's state, which its observers apply again on refresh. */
	val warningView get() = launcher.searchState()

	/** [screen]'s toolbar changed: it is applied while the screen is shown. */
	fun addListener(screen: BaseLauncherLayout) {
		if (screen === current) updateWarning()
	}

	fun openScreen(screen: BaseLauncherLayout) = show(screen)

	/** Back to the home list. */
	fun clear() = show(home)

	/** Back to the top of the home list, as when the launcher is left or home is pressed. */
	fun resetSubscriptionWarning() {
		clear()
		scrollToPosition(0)
	}

	/** Back: the current screen takes it, then closes to the screen it was opened from (home). */
	val isSearchActive: Boolean
		get() {
			val screen = currentScreen()
			if (screen === home) return screen.onBackPressed()
			screen.onBackPressed()
			show(screen.parent ?: home)
			return true
		}

	/** Builds the current screen's list again and redraws its tiles (a setting they show changed). */
	fun restart() {
		currentScreen().updateListAndScrollbar()
		refreshAll()
	}

	/**
	 * Shows the current screen's items. The adapter holds a copy of the screen's list, which the
	 * screen edits in place and hands on again ([BaseLauncherLayout.refreshUi]); every tile is
	 * rebound, so tiles changed in place show their change.
	 */
	fun refreshAll() {
		adapter.replaceTiles(ArrayList(currentScreen().items))
		adapter.refreshAllTiles()
	}

	fun notifyChanged() = refreshAll()

	fun notifyItemMoved(from: Int, to: Int) = refreshAll()

	fun scrollToPosition(position: Int) {
		recyclerView?.scrollToPosition(position)
	}

	fun startSearch() = show(SearchScreen(launcher, home))

	fun showHomeSearch() = startSearch()

	fun isEmptyQuery(): Boolean = (current as? SearchScreen)?.currentQuery.isNullOrEmpty()

	/** Empties the search field; its listener empties the search screen's query. */
	fun clearQuery() {
		if (current is SearchScreen) launcher.homeActivity.findViewById<SearchView>(R.id.toolbar_search_view).setQuery("", false)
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

	/** A tile's drag handle was pressed: the list's touch helper drags the holder. */
	fun startDrag(action: TileAction, holder: RecyclerView.ViewHolder) {
		if (action == TileAction.START_DRAG) listController?.setItemTouchCallback(holder)
	}

	/** Home's FAB searches; a screen's FAB (its [BaseLauncherLayout.icon], e.g. a picker's done) applies it. */
	fun onFabClick() {
		if (currentType() == ActionType.HOME) startSearch() else if (currentScreen().icon != null) currentScreen().onShow() else clear()
	}
}
