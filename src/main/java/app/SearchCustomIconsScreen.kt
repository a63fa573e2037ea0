/*
 * Searches icons for the custom-icon picker and shows the matches as the screen's rows. search
 * stores the query and builds a SearchCustomIconTask with this screen as its callback. That task
 * gets the provider's pack and an IconItem for each icon of every custom pack. onResult keeps the
 * icons found and shows them, and refreshData shows the kept icons again. IconHolder calls go to
 * holder.
 */
package app

import app.core.ActionType
import app.core.BaseScreen
import app.core.FeedItem
import app.core.IconHolder
import app.core.IconItem
import app.core.SearchCallback
import app.core.SearchCustomIconTask
import app.core.Slugifier
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.BaseIconProvider
import dralalio.launcher.icon.CustomIconPack

/**
 * Searches the icons of the pack a custom icon is picked from; a result picked becomes [item]'s
 * icon through [holder], the picker screen this search was opened from.
 */
internal class SearchCustomIconsScreen(
    launcher: LauncherContext,
    iconProvider: BaseIconProvider,
    private val item: FeedItem,
    private val customPacks: List<CustomIconPack>,
    private val holder: IconHolder
) : BaseScreen(launcher, ActionType.CUSTOM_ICON_SEARCH), SearchCallback, IconHolder by holder {

    /**
     * One slugifier is built per screen and passed to every search task.
     */
    private val slugifier = Slugifier(launcher)
    /**
     * Holds the icon provider's own pack, found by package name; the list is empty when the
     * manager returns null for it.
     */
    private val packs = listOfNotNull(launcher.iconPackManager.getIconPack(iconProvider.packageName))
    /**
     * Stays empty until the first search; isQueryEmpty and queryText read it.
     */
    private var query = ""
    /**
     * The latest icons found are kept so that refreshData can show them without searching again.
     */
    private var results: List<IconItem> = emptyList()

    override val isSearchEnabled = true
    override val queryText: CharSequence get() = query
    override val summary: CharSequence = context.getString(R.string.concatenation_dot, context.getText(R.string.app_options_edit_icon), item.title)

    fun isQueryEmpty() = query.isEmpty()

    fun search(s: String) {
        query = s
        // Each call builds a new IconItem for every icon of every custom pack before the task is
        // made.
        SearchCustomIconTask(launcher, this, packs, customPacks.flatMap { pack -> pack.icons.map { IconItem(launcher, this, it) } }, null, s, slugifier)
    }

    /**
     * Replaces the kept icons with this result rather than merging them, then shows them.
     */
    override fun onResult(result: SearchCustomIconTask.SearchResult) {
        results = result.icons
        updateItems(results)
    }

    override suspend fun refreshData() {
        updateItems(results)
    }

    override fun onItemsUpdated(added: List<FeedItem>, removed: List<FeedItem>, changed: List<FeedItem>) {
        // Feed changes don't change the icons found.
    }
}
