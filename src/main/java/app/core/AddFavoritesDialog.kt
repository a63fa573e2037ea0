package app.core

import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** The explaining row on top of a favorites picker; [Type] says which picker. */
class AddFavoritesDialog(launcher: LauncherContext, type: Type) :
	Tile(launcher, 14, launcher.context.getText(type.text)) {

	enum class Type(val text: Int) {
		ADD_FAVORITES(R.string.add_favorites_header)
	}

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		(holder as? TileAdapter.SectionHeaderViewHolder)?.headerTextView?.text = title
	}
}
