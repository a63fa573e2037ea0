package app.core

import dralalio.launcher.core.LauncherContext

class MediaScreen(lhk: LauncherContext) : SelectItemScreen(
    lhk,
    ActionType.MEDIA,
    lhk.feeds.mediaApps().items,
    true
) {
    override fun submitItems(items: List<FeedItem>) {
        scope.feeds.mediaApps().replaceAll(items)
        scope.getScreen().notifyChanged()
    }

    /**
     * Opens the launch settings every time it is called, besides reporting multi-select.
     */
    override fun isMultiSelect(): Boolean {
        scope.homeActivity.openSettings()
        return true
    }

    // the passed items are ignored; only repository entries of kind 10 are listed
    override fun sortAndLimit(items: List<FeedItem>): List<FeedItem> =
        scope.appRepository.current.apps.filter {
            (it as? AppItem)?.category() == 10L
        }
}
