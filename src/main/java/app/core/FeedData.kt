package app.core

import dralalio.launcher.core.DeviceConfig
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One feed
 */
open class FeedData(
    feeds : FeedRegistry,
    info : DeviceConfig,
    id : Int,
    type : Int,
    items : List<FeedItem> = CollectionUtils.emptyList()
) : FeedBase(feeds, info, id, type), Iterable<FeedItem>, FeedListener {

    /**
     * Items in the feed.
     */
    var items : List<FeedItem> = items
        private set

    /**
     * Items in the feed (safe to read outside the UI thread).
     */
    private val itemsRef = AtomicReference(items)

    /**
     * Feeds from which items added to this feed are removed.
     */
    var parentFeeds : List<FeedData>? = null

    /** The items of the feeds that this feed's items are taken from. */
    fun parentFeeds() : List<FeedItem> = parentFeeds?.flatMap { it.items } ?: CollectionUtils.emptyList()

    /**
     * Only feeds constructed with type 0 register themselves with the registry here. Feeds with
     * any other type are not registered by this constructor.
     */
    init {
        if (type == 0) {
            feeds.register(this)
        }
    }

    private fun describeType() : String {
        return when (type) {
            0 -> when (id) {
                1 -> "Media"
                2 -> "Imported"
                4 -> "Favorites"
                5 -> "Home widget"
                6 -> "Most used"
                7 -> "Most used blacklist"
                9 -> "Blacklist"
                else -> "DefaultFeed($id)"
            }
            1 -> "ActionFeed($id)"
            else -> "Feed($type|$id)"
        }
    }

    /**
     * Whether changes to the feed are written to the persistent store.
     * @return True if the feed is saved
     */
    open fun isSavable() : Boolean  {
        // Returning false makes saveFeed skip the store. In-memory changes still apply.
        return true
    }

    /**
     * @return True if the feed has items.
     */
    override fun canSelect() : Boolean {
        return items.isNotEmpty()
    }

    /**
     * Checks if an item is a part of the feed.
     * @param item Item to check
     * @return True, if the item is in the feed.
     */
    fun containsItem(item : FeedItem) : Boolean {
        return CollectionUtils.contains(items, item)
    }

    /**
     * Gets an index of an item in the feed.
     * @param item Item to check
     * @return Index of the item in the feed.
     */
    fun indexOfItem(item : FeedItem) : Int {
        return CollectionUtils.indexOf(items, item)
    }

    /**
     * Adds new items to the feed. Existing duplicate items will be ignored.
     * @param newItems New items, whose IDs should be valid.
     */
    override fun addAll(newItems: List<FeedItem>) {
        // Duplicates are checked only against the list as it was before the call, not within
        // newItems. For example, adding [a, a] to [] stores [a, a].
        val oldItems = items

        // Add unique items
        val uniqueItems = ArrayList<FeedItem>()

        for (item in newItems) {
            if (!oldItems.contains(item)) {
                uniqueItems.add(item)
            }
        }

        // If every item is already present, return before validating, storing, notifying or
        // saving, so the feed and the store stay untouched.
        if (uniqueItems.isEmpty()) {
            return
        }

        // Validate IDs
        for (item in uniqueItems) {
            item.requireValidId()
        }

        // Store first so that observers and parent feeds already see the new list. Parents only
        // lose the items that are new to this feed.
        val resultItems = CollectionUtils.concat(oldItems, uniqueItems)
        storeItems(resultItems)

        // Send notifications
        if (type == 0) {
            for (itemNew in uniqueItems) {
                for (observer in launcher.observers) {
                    if (observer.acceptsFeed(id)) {
                        observer.onItemAdded(id, itemNew)
                    }
                }
            }
        }

        // Remove the added items from the parent feeds
        notifyParentFeeds(uniqueItems)

        // Save the feed
        saveFeed()
    }

    /**
     * Removes items from the feed.
     * @param removeItems Items to remove.
     */
    override fun removeAll(removeItems: List<FeedItem>) {
        mergeItems(removeItems, true)
    }

    private fun notifyParentFeeds(uniqueItems: List<FeedItem>) {
        // Each parent's removeAll sends its own removal events and saves that parent.
        parentFeeds?.forEach { feed -> feed.removeAll(uniqueItems) }
    }

    /**
     * Removes the given items that are part of the feed.
     * @param newItemsRaw Items to remove.
     * @param notifyRemoved True, if removal events should be sent to the observers.
     */
    private fun mergeItems(newItemsRaw : List<FeedItem>, notifyRemoved : Boolean) {
        // An empty feed has nothing to remove, so there is no validation, no events and no save.
        val oldItems = items
        if (oldItems.isEmpty()) {
            return
        }

        // Items to remove that are in the feed
        val uniqueItems = ArrayList<FeedItem>()
        for (item in newItemsRaw) {
            if (oldItems.contains(item)) {
                uniqueItems.add(item)
            }
        }

        if (uniqueItems.isEmpty()) {
            return
        }

        // Verify
        for (item in uniqueItems) {
            item.requireValidId()
        }

        // Calculate new array of items
        val removedItems = ArrayList<FeedItem>()
        // Kept items stay in their original order. For example, removing [b] from [a, b, c] stores
        // [a, c].
        for (item in oldItems) {
            if (!uniqueItems.contains(item)) {
                removedItems.add(item)
            }
        }

        // Assign
        storeItems(removedItems)

        // Fire disappearing events
        if (notifyRemoved && type == 0) {
            for (item in uniqueItems) {
                for (observer in launcher.observers) {
                    if (observer.acceptsFeed(id)) {
                        observer.onItemRemoved(id, item)
                    }
                }
            }
        }

        // Save the feed
        saveFeed()
    }

    /**
     * Replaces the current items with new ones. Sends new notification events.
     * @param newItemsRaw Array of new items.
     */
    override fun replaceAll(newItemsRaw : List<FeedItem>) {
        // The old list is kept to give observers both lists and to find which items are new to the
        // feed. Events fire even if the new list equals the old one.
        val oldItems = items
        val items = ArrayList(newItemsRaw)

        // Verify
        for (item in items) {
            item.requireValidId()
        }

        // Assign
        storeItems(items)

        // Fire events
        if (type == 0) {
            for (observer in launcher.observers) {
                if (observer.acceptsFeed(id)) {
                    observer.onItemsUpdated(id, oldItems, items)
                }
            }
        }

        // Items that were not in the feed before
        val uniqueItems = ArrayList<FeedItem>()
        for (item in items) {
            if (!oldItems.contains(item)) {
                uniqueItems.add(item)
            }
        }

        // Remove the new items from the parent feeds
        notifyParentFeeds(uniqueItems)

        // Save the feed
        saveFeed()
    }

    /**
     * Saves the feed to the persistent store.
     */
    private fun saveFeed() {
        if (!isSavable()) {
            return
        }

        // The current list is captured before launching, so the background save writes this state
        // even if items change again before it runs. A failed save is only logged, and the
        // in-memory list stays changed.
        val items = items
        val message = "Save feed: $this"
        repository.launch(Dispatchers.IO) {
            try {
                repository.feeds.store.save(id, type, items)
            } catch (e : Exception) {
                ErrorLogger.logExceptionDetails(e, message)
            }
        }
    }

    /**
     * Sets items of the feed. Does not save the items.
     * @param newItems New items
     */
    fun setItems(newItems : List<FeedItem>) {
        // Sends no events, updates no parent feeds and does not save.
        storeItems(newItems)
    }

    /**
     * Stores the items and their thread-safe copy.
     */
    private fun storeItems(newItems : List<FeedItem>) {
        // Both fields are always set together, so items and itemsSnapshot agree after each change.
        items = newItems
        itemsRef.set(newItems)
    }

    /**
     * Gets the items of the feed; safe to call outside the UI thread.
     * @return Current items, or an empty list.
     */
    fun itemsSnapshot() : List<FeedItem> {
        return itemsRef.get() ?: CollectionUtils.emptyList()
    }

    /**
     * Removes items without sending removal events to the observers.
     * @param newItemsRaw Items to remove.
     */
    open fun addItemsSilently(newItemsRaw : List<FeedItem>) {
        // Removes the given items that are in the feed and saves, but sends no onItemRemoved
        // events.
        mergeItems(newItemsRaw, false)
    }

    override fun iterator() : Iterator<FeedItem> {
        return items.iterator()
    }

    /**
     * Equality and hash use only id. Feeds with the same id but different types or items
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is FeedData && other.id == id
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return describeType() + ": " + items
    }
}
