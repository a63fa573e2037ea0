package app.core

/**
 * Told of changes to the launcher's feeds and items. The positional callbacks come only for the
 * feeds whose id [acceptsFeed] accepts.
 */
interface FeedObserver {
    /** Whether the positional callbacks of the feed with this id are wanted. */
    fun acceptsFeed(position: Int): Boolean

    fun onItemAdded(position: Int, item: FeedItem)

    /** The item left the feed. */
    fun onItemRemoved(position: Int, item: FeedItem)

    /** The feed's items were replaced: [before] is the old list, [after] the new one. */
    fun onItemsUpdated(position: Int, before: List<FeedItem>, after: List<FeedItem>)

    /** Items were added to, changed in or removed from the launcher's store. */
    fun onItemsUpdated(added: List<FeedItem>, modified: List<FeedItem>, removed: List<FeedItem>)
}
