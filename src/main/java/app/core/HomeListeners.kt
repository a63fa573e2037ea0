package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ItemEvents

/**
 * The home list's listeners of the feeds. Each is told, through an observer on the feed registry,
 * of the items added to, removed from and replaced in the feeds its screen listens to, and of the
 * feed whose single item was replaced (the home widget).
 */
class HomeListeners(private val launcher: LauncherContext) {

    interface ItemListener {
        fun onItemInserted(type: Int, item: FeedItem)

        fun onItemRemoved(type: Int, item: FeedItem)

        fun onItemsMoved(type: Int, before: List<FeedItem>, after: List<FeedItem>)

        /** [newItem] is null when the feed's one item was taken away. */
        fun onItemReplaced(index: Int, oldItem: FeedItem, newItem: FeedItem?)
    }

    fun addListener(listener: ItemListener) = launcher.feeds.addObserver(ItemObserver(listener))

    fun removeListener(listener: ItemListener) =
        launcher.feeds.observers.removeAll { it is ItemObserver && it.listener === listener }

    private class ItemObserver(val listener: ItemListener) : FeedObserver {
        // A screen's listener hears of its feeds only; other listeners of all feeds.
        private val feedIds = (listener as? BaseLauncherLayout)?.feedIds

        private fun accepts(type: Int) = feedIds?.contains(type) ?: true

        override fun acceptsFeed(position: Int) = true

        override fun onItemAdded(position: Int, item: FeedItem) {
            if (accepts(position)) listener.onItemInserted(position, item)
        }

        override fun onItemRemoved(position: Int, item: FeedItem) {
            if (accepts(position)) listener.onItemRemoved(position, item)
        }

        override fun onItemsUpdated(position: Int, before: List<FeedItem>, after: List<FeedItem>) {
            if (accepts(position)) listener.onItemsMoved(position, before, after)
            if (after.size <= 1) (before.firstOrNull() ?: after.firstOrNull())?.let { listener.onItemReplaced(position, it, after.firstOrNull()) }
        }

        override fun onItemsUpdated(added: List<FeedItem>, modified: List<FeedItem>, removed: List<FeedItem>) {}
    }

    /** Tells an [ItemEvents.Listener] of the items added, removed and changed in the store. */
    class ListsObserver(val listener: ItemEvents.Listener) : FeedObserver {
        override fun acceptsFeed(position: Int) = false

        override fun onItemAdded(position: Int, item: FeedItem) {}

        override fun onItemRemoved(position: Int, item: FeedItem) {}

        override fun onItemsUpdated(position: Int, before: List<FeedItem>, after: List<FeedItem>) {}

        override fun onItemsUpdated(added: List<FeedItem>, modified: List<FeedItem>, removed: List<FeedItem>) =
            listener.onListsChanged(added, removed, modified)
    }
}

/** The registry's observers take an [ItemEvents.Listener] through a [HomeListeners.ListsObserver]. */
fun FeedRegistry.addListener(listener: ItemEvents.Listener) = addObserver(HomeListeners.ListsObserver(listener))

fun FeedRegistry.removeListener(listener: ItemEvents.Listener) =
    observers.removeAll { it is HomeListeners.ListsObserver && it.listener === listener }
