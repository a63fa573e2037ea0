package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.AppEntityFactory.CategoryIndex

class MediaScreen(launcher: LauncherContext) : SelectItemScreen(
    launcher,
    ActionType.MEDIA,
    launcher.feeds.mediaApps().items,
    true
) {
    override fun submitItems(items: List<FeedItem>) {
        launcher.feeds.mediaApps().replaceAll(items)
        launcher.getScreen().notifyChanged()
    }

    /**
     * Back opens the settings again, which this screen was opened from, and is consumed.
     */
    override fun onBackPressed(): Boolean {
        launcher.homeActivity.openSettings()
        return true
    }

    // the passed items are ignored; only installed apps of category 10 (music) are listed
    override fun sortAndLimit(items: List<FeedItem>): List<FeedItem> =
        launcher.appRepository.current.apps.filter {
            (it as? AppItem)?.category() == CategoryIndex.ODX_MUSIC.toLong()
        }
}
