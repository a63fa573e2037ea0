package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationTile

/** How an app tile lays out its item. */
enum class ItemLayout {
    /** The icon with the label beside it. */
    TEXT
}

/**
 * The tile of an app's item (an app or a shortcut): its icon and its label, which is left out
 * while desktop labels are hidden (HIDE_DESKTOP_LABELS). On the home list it has its place
 * ([items], [itemCount]); a tap opens the item, a long press its options and a swipe toward the
 * end its actions.
 */
open class AppItem2(
    launcher: LauncherContext,
    viewType: Int,
    val layout: ItemLayout,
    itemId: Long,
    private val item: FeedItem,
    override val items: Alignment = Alignment.FAVORITES,
    override val itemCount: Int = 0
) : Tile(launcher, viewType, itemId, item.title), ItemsProvider, NotificationTile {

    /** The home list's tile of [item] at [index] of its place [items]. */
    constructor(launcher: LauncherContext, items: Alignment, index: Int, item: FeedItem) :
            this(launcher, 0, ItemLayout.TEXT, item.record.hashCode().toLong(), item, items, index)

    fun subscription() = item

    override val notificationKey get() = (item as? AppItem)?.packageKey()

    override val columnSpan = 4

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        val preview = holder as? PreviewViewHolder ?: return
        preview.titleView?.text = title
        preview.titleView?.visibility = if (hideLabels) View.GONE else View.VISIBLE
        item.setImageAsync(RowIconView(preview))
        bindDot(holder)
    }

    override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
        item.open(launcherContext, view)
    }

    override fun onLongClick(holder: TileAdapter.TileViewHolder, view: View): Boolean {
        ViewCenterItem.launch(launcherContext, view, item)
        return true
    }

    /** A tile whose item dropped its icon (to load a new one) is bound again. */
    override fun contentsEqual(other: Tile) = super.contentsEqual(other) && item.isLoaded()

    override fun equals(other: Any?) = super.equals(other) && other is AppItem2 && item == other.item &&
            items == other.items && itemCount == other.itemCount && hideLabels == other.hideLabels

    override fun hashCode() = item.hashCode()
}

/** A music app suggested while headphones are connected: its tile with the music mark beside the label. */
class MusicSuggestionItem(launcher: LauncherContext, items: Alignment, index: Int, private val markRes: Int, item: FeedItem) :
    AppItem2(launcher, items, index, item) {

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        super.onLayout(holder)
        (holder as PreviewViewHolder).titleView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, markRes, 0)
    }
}
