package app.core

import app.ShortcutContainer
import dralalio.launcher.core.LauncherContext

/**
 * The most used apps (feed 6, less the hidden ones of feed 7) on the home list below the
 * favorites, while SHOW_MOST_USED_APPS is on. While the home list is shown ([setEditable]), each
 * [refresh] ranks them again from the launch history (ShortcutContainer), which hands back its
 * total usage [score].
 */
class MostUsedApps(launcher: LauncherContext, presenter: HomePresenter) : HomeTileSource(launcher, presenter) {

    private var editable = false

    var score = 0
        private set

    override val suggestions: List<FeedItem>
        get() = if (launcher.preferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)) {
            launcher.feeds.suggestions().items - launcher.feeds.hiddenSuggestions().items.toSet()
        } else {
            emptyItems()
        }

    override fun createSuggestionItem(item: FeedItem): AppItem2? {
        val index = suggestions.indexOf(item)
        return if (index >= 0) AppItem2(launcher, Alignment.MOST_USED, index, item) else null
    }

    fun setScore(score: Int) {
        this.score = score
    }

    /** Feed [type] changed: the favorites, hidden and blacklisted apps leave the ranking, so it runs again. */
    fun setEditable(type: Int) {
        if (type == 4 || type == 7 || type == 9) refresh()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun refresh() {
        if (editable) ShortcutContainer(launcher, this)
    }
}
