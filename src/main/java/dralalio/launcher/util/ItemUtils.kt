package dralalio.launcher.util

import app.core.FeedItem

object ItemUtils {
    /** The scrollbar section an item sorts under. */
    fun sortKeyOf(item: FeedItem) = item.getSortKey()
}
