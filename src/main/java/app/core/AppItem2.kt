package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext

/** How an app tile lays out its item. */
enum class ItemLayout {
	/** The icon with the label beside it. */
	TEXT
}

/**
 * The tile of an app's item on a home list: the item's icon and label, the label left out while
 * desktop labels are hidden.
 */
open class AppItem2(
	launcher: LauncherContext,
	viewType: Int,
	val layout: ItemLayout,
	itemId: Long,
	private val item: FeedItem
) : Tile(launcher, viewType, itemId, item.title) {
	var hideLabels = false

	fun subscription() = item

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		val preview = holder as? PreviewViewHolder ?: return
		preview.iconImageView?.setImageDrawable(item.getIcon() ?: item.loadIcon())
		preview.titleView?.text = title
		preview.titleView?.visibility = if (hideLabels) View.GONE else View.VISIBLE
	}
}
