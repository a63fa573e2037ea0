package dralalio.launcher.imported

import app.core.FeedItem

/** Changes to the launcher's items as a whole, as the feed registry reports them. */
interface ItemEvents {
    interface Listener {
        fun onListsChanged(added: List<FeedItem>, removed: List<FeedItem>, updated: List<FeedItem>)
    }
}
