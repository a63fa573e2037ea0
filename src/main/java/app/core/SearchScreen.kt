/*
 * Builds the list of items shown on the launcher's search screen, from feed entries matched
 * against the typed query, shortcut bridge results and earlier suggestions. setQueryText stores
 * the new query and asks for a refresh; refreshData then either builds the empty-query list of
 * recent apps and shortcuts or runs the matching on Dispatchers.Default. Asynchronous bridge
 * results come back through onComplete and are kept in results, so their suggestions appear on a
 * later refresh. The shortcut cache and id counter are shared by both list builders, so one
 * shortcut id keeps one item while it stays cached.
 */
package app.core

import android.text.TextUtils
import android.util.LruCache
import androidx.appcompat.widget.SearchView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.SearchHighlightKind.SE_HI_HIDDEN
import dralalio.launcher.util.SearchHighlightKind.SE_HI_NONE
import dralalio.launcher.util.SearchHighlightKind.SE_HI_OPEN_HOTKEY
import dralalio.launcher.util.SearchHighlightKind.SE_HI_RECENTLY_INSTALLED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete
import java.util.concurrent.atomic.AtomicInteger

class SearchScreen(c: LauncherContext, layout: BaseLauncherLayout)
    : BaseScreen(c, ActionType.SEARCH, arrayOf(9), layout),
    SuggestOnComplete {

    companion object

    class SearchMatch(
        val item: FeedItem,
        private val position: Int
    ) : Comparable<SearchMatch> {

        /**
         * Orders matches by where the query occurs in the name, so a match at index 0 sorts before
         * one at index 3.
         */
        override fun compareTo(other: SearchMatch): Int {
            return this.position - other.position
        }

    }

    override val isSearchEnabled = true

    private var results: SearchResults? = null

    private var query = ""
    private var previousQuery = ""

    private val headerItem = ScreenHeader(c, c.context.getDrawable(R.drawable.ic_outline_search_24dp))
    private val normalizer = AlphanumericNormalizer(c)
    private val appData = c.feedRegistry
    /**
     * Holds at most 32 shortcut items by id; an evicted shortcut is rebuilt with a fresh number
     * from idCounter.
     */
    private val shortcutCache = LruCache<String, SesameShortcutItem>(32)
    private val idCounter = AtomicInteger(0)

    override fun onHide() {
        super.onHide()
        // Clears the selection and copies a non-empty query back into the toolbar search view
        // without submitting it, before both query fields are reset.
        this.launcher.adapterFactory.selectedIndex = -1
        if (!TextUtils.isEmpty(this.query)) {
            this.launcher.homeActivity.findViewById<SearchView>(R.id.toolbar_search_view).setQuery(this.query, false)
        }
        this.query = ""
        this.previousQuery = ""
    }

    override val queryText: CharSequence
        get() = this.query

    val currentQuery: String
        get() = this.query

    fun setQueryText(s: String) {
        // Keeps the old query so refreshData can tell whether exactly one character was added.
        this.previousQuery = this.query
        this.query = s
        refreshIfNeeded()
    }

    private fun getOrCreateItem(s: SesameShortcut): SesameShortcutItem? {
        // A shortcut without an id yields no item, and callers skip it.
        return s.id?.let { shortcutId ->
            this.shortcutCache[shortcutId] ?: run {
                val si = SesameShortcutItem(this.launcher, s, this.nextId())
                this.shortcutCache.put(s.id, si)
                si
            }
        }
    }

    private fun nextId(): Int {
        return this.idCounter.incrementAndGet()
    }

    override suspend fun refreshData() {
        val q = this.query
        if (q.isEmpty()) {
            updateItems(getEmptyQueryHsiList())
        } else {
            val queryLength = q.length
            // Wait briefly while the user keeps typing one character at a time
            val doDelay = queryLength > 4
                    && (queryLength and (queryLength - 1)) != 0
                    && (queryLength - this.previousQuery.length) == 1
            if (doDelay) {
                delay(500L)
            }
            val items = withContext(Dispatchers.Default) {
                getHsiList(q, this@SearchScreen.results, this)
            }
            // Null means the coroutine was cancelled partway, so the shown items stay as they
            // were.
            if (items != null) {
                updateItems(items)
            }
        }
    }

    /**
     * Returns the position of the query inside the item's name, or null if it doesn't occur.
     * With [prefixOnly] the name has to start with the query.
     */
    private fun findMatch(item: FeedItem, query: String, prefixOnly: Boolean): SearchMatch? {
        // Both the name and the query are normalized, so the returned position is an index into
        // the normalized name.
        val name = normalizer.process(item.name)
        if (prefixOnly && !name.startsWith(query)) {
            return null
        }
        val position = name.indexOf(query)
        return if (position != -1) SearchMatch(item, position) else null
    }

    private fun getHsiList(
        query: String,
        prevResults: SearchResults?,
        scope: CoroutineScope
    ): List<ScreenItem>? {
        val normQuery = normalizer.process(query)
        // A query that normalizes to a single character matches only name prefixes and produces no
        // bridge search and no search bar item.
        val isSuperShortQuery = normQuery.length == 1

        val rawAppsList = ArrayList<SearchMatch>()
        for (item in this.appData.feed.entries) {
            val match = findMatch(item, normQuery, isSuperShortQuery)
            if (match != null) {
                rawAppsList.add(match)
            }
        }
        rawAppsList.sort()

        val rawHiddenList = ArrayList<SearchMatch>()
        for (item in this.appData.feed.hidden) {
            val match = findMatch(item, normQuery, isSuperShortQuery)
            if (match != null) {
                rawHiddenList.add(match)
            }
        }
        rawHiddenList.sort()

        // Cancellation is checked after the local matching and again after the bridge call, so a
        // stale query never replaces the list.
        if (!scope.isActive) {
            return null
        }

        // Shortcut bridge search is skipped for single-character queries
        val searchResults = if (isSuperShortQuery) null
        else if (query.length >= 2) this.launcher.shortcutBridge.searchApps(query, this) else null

        if (!scope.isActive) {
            return null
        }

        val newHsiList = ArrayList<ScreenItem>()
        newHsiList += this.headerItem

        // Only the item placed directly after the header gets SE_HI_OPEN_HOTKEY. Hidden entries
        // always use SE_HI_HIDDEN, so if no visible app matched, a hidden match takes that slot
        // and no item gets the hotkey.
        val hotkeyIndex: Int = newHsiList.size

        // The first entry after the header gets the open hotkey highlight
        for (sm in rawAppsList) {
            val highlight = if (newHsiList.size == hotkeyIndex) {
                SE_HI_OPEN_HOTKEY
            } else {
                SE_HI_NONE
            }
            newHsiList += HsiItem(this.launcher, sm.item, highlight)
        }

        for (sm in rawHiddenList) {
            newHsiList += HsiItem(this.launcher, sm.item, SE_HI_HIDDEN)
        }

        if (searchResults != null) {
            searchResults.shortcutResults?.forEach { shortcut ->
                getOrCreateItem(shortcut)?.let { si ->
                    val highlight = if (newHsiList.size == hotkeyIndex) {
                        SE_HI_OPEN_HOTKEY
                    } else {
                        SE_HI_NONE
                    }
                    newHsiList += HsiItem(this.launcher, si, highlight)
                }
            }
        }
        val quickSearchShortcut =
            searchResults?.quickSearchResults?.firstOrNull()
        if (quickSearchShortcut != null) {
            val si = getOrCreateItem(quickSearchShortcut)
            if (si != null) {
                val highlight = if (newHsiList.size == hotkeyIndex) {
                    SE_HI_OPEN_HOTKEY
                } else {
                    SE_HI_NONE
                }
                newHsiList.add(HsiItem(this.launcher, si, highlight))
            }
        }

        // Suggestions come from the results stored by onComplete, not from the searchApps call
        // made in this pass.
        prevResults?.suggestions?.forEach { shortcut ->
            val si = getOrCreateItem(shortcut)
            val item = if (si == null) {
                null
            } else {
                val highlight = if (newHsiList.size == hotkeyIndex) {
                    SE_HI_OPEN_HOTKEY
                } else {
                    SE_HI_NONE
                }
                HsiItem(this.launcher, si, highlight)
            }
            if (item != null) {
                newHsiList += item
            }
        }

        if (!isSuperShortQuery) {
            newHsiList += SearchBarItem(this.launcher, this)
        }
        return newHsiList
    }


    val isQueryEmpty: Boolean
        get() = this.query.isEmpty()

    private suspend fun getEmptyQueryHsiList(): List<ScreenItem> = withContext(Dispatchers.Default) {
        val ret = launcher.usageStats.recentApps
        val pinned = launcher.shortcutBridge.getRecentAppIds()
        val recommended = launcher.shortcutBridge.getRecentShortcuts()
        val isPinnedOrRecent = ret.isNotEmpty() || pinned.isNotEmpty()
        val result: MutableList<ScreenItem> = ArrayList()
        // With no recent apps, pinned ids or recommended shortcuts, the list is empty and has no
        // header.
        if (!(isPinnedOrRecent || recommended.isNotEmpty())) {
            return@withContext result
        }
        val apps = appData.feed.validEntries
        result.add(headerItem)
        val hotkeyIndex: Int = result.size
        if (isPinnedOrRecent) {
            // Entries coming from the recent list are marked as recently installed
            val filteredRecent = (ret union pinned).mapIndexedNotNull { index, id ->
                launcher.appIndex.getItem(id)?.let {
                    if (!(it.isSelectable && apps.contains(it))) {
                        null
                    } else {
                        HsiItem(
                            launcher,
                            it,
                            if (index < ret.size) {
                                SE_HI_RECENTLY_INSTALLED
                            } else {
                                SE_HI_NONE
                            })
                    }
                }
            }
            result += filteredRecent
        }
        recommended.forEach { shortcut ->
            val highlight = if (result.size == hotkeyIndex) {
                SE_HI_OPEN_HOTKEY
            } else {
                SE_HI_NONE
            }
            getOrCreateItem(shortcut)?.let { si ->
                result += HsiItem(launcher, si, highlight)
            }
        }
        result
    }

    override fun onComplete(results: SearchResults) {
        val current = this.results
        // New results are stored only if none are held yet, or if they have a higher iter and a
        // different query term. A newer result for the same term is ignored.
        if (current == null ||
                (current.iter < results.iter && current.queryTerm != results.queryTerm)) {
            this.results = results
            refreshUi()
        }
    }

}
