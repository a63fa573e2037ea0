package app.core

import dralalio.launcher.core.LauncherContext

/** The favorites (feed 4) on the home list, in their order. */
class FavoritesSource(launcher: LauncherContext, presenter: HomePresenter) : HomeTileSource(launcher, presenter) {

    override val suggestions: List<FeedItem>
        get() = launcher.feeds.favorites().items

    override fun createSuggestionItem(item: FeedItem): AppItem2? {
        val index = suggestions.indexOf(item)
        return if (index >= 0) AppItem2(launcher, Alignment.FAVORITES, index, item) else null
    }
}
