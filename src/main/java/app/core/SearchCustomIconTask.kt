/*
 * Searches icons by a text query off the main thread and hands the result to a callback.
 * Constructing the task starts the work at once: the search runs on the Default dispatcher and the
 * callback runs back in the LauncherContext scope. A null or empty query gives an empty list.
 * Otherwise the query is slugified and lowercased, and then matched as a substring against either
 * the custom icons or the first icon pack. Each result carries the normalised query it was matched
 * with.
 */
package app.core

import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconPack
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SearchCustomIconTask(
    private var scope: LauncherContext,
    private val callback: SearchCallback,
    private val icons: List<IconPack>,
    private val customIcons: List<IconItem>,
    private val tag: String?,
    private val query: String?,
    private val textProcessor: Slugifier
) {
    init {
        scope.launch {
            val output = withContext(Dispatchers.Default) {
                search()
            }
            // This runs after withContext returns, so the callback is not invoked on the Default
            // dispatcher but in the scope's own context.
            callback.onResult(output)
        }
    }

    private fun search(): SearchResult {
        if (query.isNullOrEmpty()) {
            return SearchResult(mutableListOf(), "")
        }
        // Lowercasing uses the device's default locale, so matching follows that locale's casing
        // rules.
        val normalizedQuery = textProcessor.slugify(query, false).lowercase(Locale.getDefault())
        val icons = filterIcons(
            tag,
            normalizedQuery,
            customIcons,
            icons
        )
        return SearchResult(icons, normalizedQuery)
    }

    private fun filterIcons(
        tag: String?,
        normalizedQuery: String,
        customIcons: List<IconItem>,
        icons: List<IconPack>
    ): List<IconItem> {
        val results = mutableListOf<IconMatch>()
        if (normalizedQuery.isNotEmpty()) {
            // When the non-empty tag occurs inside the query, only custom icons are searched, and
            // their matches stay in list order without sorting.
            if (!tag.isNullOrEmpty() && normalizedQuery.contains(tag)) {
                for (cico in customIcons) {
                    val index = cico.entry.name.indexOf(normalizedQuery)
                    if (index != -1) {
                        results.add(IconMatch(cico, index))
                    }
                }
            } else {
                if (icons.isNotEmpty()) {
                    // Only the first pack in the list is searched, and an empty list yields no
                    // matches.
                    for (ico in icons[0].icons) {
                        val index = ico.name.indexOf(normalizedQuery)
                        if (index != -1) {
                            results.add(IconMatch(IconItem(scope, callback, ico), index))
                        }
                    }
                    // Matches are ordered by where the query was found in the name, earliest
                    // first.
                    results.sortWith(MatchComparator())
                }
            }
        }
        val finalResults = ArrayList<IconItem>(results.size)
        for (match in results) {
            finalResults.add(match.icon)
        }
        return finalResults
    }

    class SearchResult(
        val icons: List<IconItem>,
        val normalizedQuery: String
    )

    class IconMatch(
        val icon: IconItem,
        val position: Int
    )

    inner class MatchComparator : Comparator<IconMatch> {
        override fun compare(f: IconMatch, s: IconMatch): Int {
            // Positions are indexOf results and never negative, so the subtraction cannot
            // overflow. For example, positions 0 and 3 give -3, placing the match at 0 first, and
            // equal positions keep their pack order because the sort is stable.
            return f.position - s.position
        }
    }
}
