package app.core

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.IdGenerator

typealias HomeItem = Tile
typealias Element = Tile
typealias HeaderItem = Tile
typealias BaseItem = Tile
typealias BaseScrollbarItem = Tile

/**
 * One row of a tile list ([TileAdapter]): its view type, a stable id, and how it binds to and
 * reacts on its holder. The binding hooks run in turn (bindTile, onBind, bind,
 * onBindViewHolderInternal, bindViewHolder, onLayout), so a subclass overrides the one it needs.
 */
abstract class Tile(
	val launcherContext: LauncherContext,
	val viewType: Int,
	val itemId: Long,
	val title: CharSequence? = null,
	val icon: Drawable? = null
) {
	constructor(launcherContext: LauncherContext, viewType: Int) : this(launcherContext, viewType, IdGenerator.nextId())

	constructor(launcherContext: LauncherContext, viewType: Int, title: CharSequence) : this(launcherContext, viewType, IdGenerator.nextId(), title)

	val owner: LauncherContext get() = launcherContext
	val launcher: LauncherContext get() = launcherContext
	val context get() = launcherContext.context

	/** Set on the home list's tiles while HIDE_DESKTOP_LABELS is on. */
	var hideLabels = false

	/** Bit flags of the tile's layout, e.g. 4 for a tile that loads its icon on selection. */
	open val columnSpan: Int = 0

	open val scrollbar: ScrollbarHolder? = null

	/** The adapter of the list the tiles are shown in. */
	fun adapter() = launcherContext.adapterFactory.adapter

	open fun bindTile(holder: TileAdapter.TileViewHolder) = onBind(holder)

	open fun onBind(holder: TileAdapter.TileViewHolder) = bind(holder)

	open fun bind(viewHolder: TileAdapter.TileViewHolder) = onBindViewHolderInternal(viewHolder)

	open fun onBindViewHolderInternal(holder: TileAdapter.TileViewHolder) = bindViewHolder(holder)

	open fun bindViewHolder(viewHolder: TileAdapter.TileViewHolder) = onLayout(viewHolder)

	open fun onLayout(holder: TileAdapter.TileViewHolder) {
		(holder as? PreviewViewHolder)?.let { preview ->
			preview.titleView?.text = title
			icon?.let { preview.iconImageView?.setImageDrawable(it) }
		}
	}

	open fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {}

	open fun onLongClick(holder: TileAdapter.TileViewHolder, view: View): Boolean = false

	open fun onSwiped(position: Int, direction: Int) {}

	open fun setSelectable(selectable: Boolean) {}

	/** The list's column count changed. */
	open fun onLayoutChanged(newColumns: Int, oldColumns: Int) {}

	open fun isEnabled(): Boolean = true

	open fun isSameAs(other: Tile): Boolean = sameAs(other)

	open fun sameAs(other: Tile): Boolean = viewType == other.viewType && itemId == other.itemId

	open fun contentsEqual(other: Tile): Boolean = this == other

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Tile || other.javaClass != javaClass) return false
		return viewType == other.viewType && itemId == other.itemId && title == other.title
	}

	override fun hashCode(): Int = itemId.hashCode()
}
