/*
 * Feed observer that accepts every index when the array is null and otherwise only listed ones,
 * and forwards each add, remove or update to onIndexVisited.
 */
package app.core

abstract class AbstractIndexFilter(private val allowedIndices: Array<Int>?) : FeedObserver {
    // Overridden

    override fun acceptsFeed(index: Int): Boolean {
        return allowedIndices?.contains(index) ?: true
    }

    override fun onItemAdded(index: Int, item: FeedItem) {
        onIndexVisited(index)
    }

    override fun onItemRemoved(index: Int, item: FeedItem) {
        onIndexVisited(index)
    }

    override fun onItemsUpdated(index: Int, removedItems: List<FeedItem>, insertedItems: List<FeedItem>) {
        onIndexVisited(index)
    }

    open fun onIndexVisited(index: Int) {}

    /**
     * True only for a non-null empty array, which accepts no index.
     */
    val isAllowedEmpty: Boolean
        get() = allowedIndices?.isEmpty() ?: false
}
