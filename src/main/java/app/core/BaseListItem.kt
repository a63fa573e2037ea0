package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext

/** A row of a list section, bound with its holder and view; [viewType] picks its layout. */
abstract class BaseListItem(val launcherContext: LauncherContext, open val viewType: Int, val itemId: Long) {
	open fun bind(holder: TileAdapter.TileViewHolder, view: View) {}
}

/** A row that stands for an empty list section and says why it is empty. */
interface EmptyStateItem {
	val emptyState: ItemState

	fun bindEmptyText(holder: TileAdapter.TileViewHolder)
}

enum class ItemState { EMPTY_STATE }
