package app.core

import dralalio.launcher.core.LauncherContext

/**
 * One source of the home list's app tiles (music suggestions, favorites, most used): the items it
 * lists and the tile it makes for each. [presenter] is the home list, which asks the sources in
 * turn, so the first source that lists an item gives its tile.
 */
abstract class HomeTileSource(protected val launcher: LauncherContext, protected val presenter: HomePresenter) {

    /** The items listed now, in their order. */
    abstract val suggestions: List<FeedItem>

    /** The tile of [item] at its place in this source, or null when the source does not list it. */
    abstract fun createSuggestionItem(item: FeedItem): AppItem2?

    fun emptyItems(): List<FeedItem> = emptyList()

    fun feedItems() = suggestions

    fun findItem(item: FeedItem) = createSuggestionItem(item)

    /** Told of items whose label or icon changed; the tiles are made anew, so nothing is kept. */
    open fun updateFeed(items: List<FeedItem>) {}
}
