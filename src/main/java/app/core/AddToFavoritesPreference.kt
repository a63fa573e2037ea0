/*
 * Shows a screen for picking items from the stored favorites and saves the picks as the new
 * favorites list. submitItems checks how many items were picked. It either shows a dialog or calls
 * addSelectedToFavorites, which saves the selection and then either clears adapterFactory or tells
 * favoritesCallback. When a callback is present, the screen is in selection mode and the action is
 * disabled.
 */
package app.core

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

class AddToFavoritesPreference(
	launcherContext: LauncherContext,
	private val favoritesCallback: FavoritesAction?
) : SelectItemScreen(
	launcherContext,
	ActionType.ADD_TO_FAVORITES,
	launcherContext.getStorage().getFavorites().items,
	true
) {

	override val isSelectionMode: Boolean = favoritesCallback != null
	val favoritesList: FeedData? = if (isSelectionMode) launcherContext.getStorage().getFavorites() else null

	override fun submitItems(list: List<FeedItem>) {
		// Picking 0 items shows the no-favorites dialog. Picking 1 to 8 saves them, and 9 or more
		// shows the too-many dialog.
		when (list.size) {
			0 -> DialogHelper.showDialog(launcher.homeActivity, DialogType.SHOW_ADD_TO_FAVORITES_NO_FAVORITES_DIALOG)
			in 1..8 -> addSelectedToFavorites()
			else -> DialogHelper.showDialog(launcher.homeActivity, DialogType.SHOW_ADD_TO_FAVORITES_TOO_MANY_FAVORITES_DIALOG)
		}
	}

	override val title: CharSequence get() {
		val size = selected.size
		// With, say, 3 selected, size is passed both as the plural quantity and as the format
		// argument.
		return if (size == 0) {
			launcher.context.getString(R.string.add_favorites_toolbar_nothing_selected)
		} else {
			launcher.context.resources.getQuantityString(
				R.plurals.add_favorites_toolbar,
				size,
				size
			)
		}
	}

	/**
	 * A non-null callback always disables the action. Otherwise the superclass decides.
	 */
	override fun isActionEnabled(): Boolean = when (favoritesCallback) {
		null -> super.isActionEnabled()
		else -> false
	}

	fun addSelectedToFavorites() {
		finishSelection()
		// The stored favorites are replaced wholesale with the current selection, not appended to.
		launcher.getStorage().getFavorites().replaceAll(selected)
		when (favoritesCallback) {
			null -> launcher.adapterFactory.clear()
			else -> favoritesCallback.onFavoritesSaved()
		}
	}

	override fun getExtraHeader(): ExtraHeader? = AddFavoritesDialog(launcher, AddFavoritesDialog.Type.ADD_FAVORITES)

	companion object { }
}
