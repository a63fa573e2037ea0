package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * A tile under the name a list section's rows use: a tap runs its [bind] with the holder and view,
 * and a row that stands for an empty section ([EmptyStateItem]) shows its text when bound.
 */
abstract class BaseListItem(launcherContext: LauncherContext, viewType: Int, itemId: Long) : Tile(launcherContext, viewType, itemId) {
	open fun bind(holder: TileAdapter.TileViewHolder, view: View) {}

	override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) = bind(itemHolder, view)

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		(this as? EmptyStateItem)?.bindEmptyText(holder)
	}
}

/** A row that stands for an empty list section and says why it is empty. */
interface EmptyStateItem {
	val emptyState: ItemState

	fun bindEmptyText(holder: TileAdapter.TileViewHolder)
}

enum class ItemState { EMPTY_STATE }
