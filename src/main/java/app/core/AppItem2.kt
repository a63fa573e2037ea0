package app.core

import android.view.View
import dralalio.launcher.core.LauncherContext

/**
 * The home tile of an item (an app or a shortcut) at its place in the home list: its icon and its
 * label, which HIDE_DESKTOP_LABELS hides. A tap opens the item, a long press its options and a
 * swipe toward the end its actions.
 */
open class AppItem2(
    launcher: LauncherContext,
    override val items: Alignment,
    override val itemCount: Int,
    private val item: FeedItem
) : HomeItem(launcher, 0, item.record.hashCode().toLong(), item.title), ItemsProvider {

    fun subscription() = item

    override val columnSpan = 4

    override fun onLayout(holder: TileAdapter.TileViewHolder) {
        val preview = holder as PreviewViewHolder
        preview.titleView?.text = title
        preview.titleView?.visibility = if (hideLabels) View.GONE else View.VISIBLE
        item.setImageAsync(preview)
    }

    override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
        item.open(launcherContext, view)
    }

    override fun onLongClick(holder: TileAdapter.TileViewHolder, view: View): Boolean {
        ViewCenterItem.launch(launcherContext, view, item)
        return true
    }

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
