package app

import app.core.AppUsageData
import app.core.FeedItem
import app.core.MostUsedApps
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.FeedItemRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShortcutContainer (val launcher: Launcher, mostUsedApps: MostUsedApps) {

    companion object {
        // Turns a float usage value into an integer score
        private const val SCORE_SCALE = 128.0

        private fun toScaled(usage: Float): Int {
            // Truncates toward zero, so 0.5 gives 64 and anything below 1/128 gives 0.
            return (usage * SCORE_SCALE).toInt()
        }
    }

    private val showMostUsed = launcher.preferences
            .getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)

    private var lastUpdate: Long = 0
    private val usageCache = UsageCache()

    private var totalUsage = 0f
    private var usageScale = 0f

    init {
        launcher.launch {
            // Update the feed with sorted shortcuts
            val output = withContext(Dispatchers.IO) {
                computeRanking()
            }

            // Only the two-argument RankingResult sets isComplete to false, so only a result built
            // from ranked items reaches the feed.
            if (!output.isComplete) {
                mostUsedApps.setScore(output.score)
                launcher.feeds.suggestions().replaceAll(output.apps)
            }
        }
    }

    class RankingResult {
        val apps: List<FeedItem>
        val score: Int
        val isComplete: Boolean

        constructor() {
            this.apps = emptyList()
            this.isComplete = true
            this.score = 0
        }

        constructor(apps: List<FeedItem>, score: Int) {
            this.apps = apps
            this.score = score
            this.isComplete = false
        }
    }

    inner class ShortcutRecord (val app: FeedItem) {

        var usage: Float = 0f
            private set

        var count: Int = 0
            private set

        var rank: Int = 0
            private set

        private var nextUpdate: Long = 0

        fun addUsage(timestamp: Long) {
            // A counted use starts a ten-minute window in which further records for this item add
            // nothing.
            if (timestamp >= nextUpdate) {
                // How much freshness value remains
                val monthsElapsed = monthsSince(timestamp)
                val stillValid = usageCache.decay(monthsElapsed)

                usage += stillValid.toFloat()
                totalUsage += stillValid.toFloat()
                ++count

                // Ignore subsequent records for a handful of minutes
                nextUpdate = timestamp + (10 * 60 * 1000)
            }
        }

        fun updateRank() {
            val rawRank = if (usage < 1.0f) 0 else {
                // Usage below 1 ranks 0. Otherwise, for example, 3.5 becomes 448, capped at 65534.
                toScaled(usage).coerceAtMost(Short.MAX_VALUE * 2)
            }

            rank = rawRank
            app.position = rawRank
        }
    }

    private fun monthsSince(timestamp: Long): Double {
        val millisPassed = timestamp - lastUpdate
        // 30 days in milliseconds
        return millisPassed.toDouble() / 2592000000L
    }

    private fun isRankable(record: ShortcutRecord): Boolean {
        return this.showMostUsed
                // Make sure this record has been recorded enough
                && record.usage >= this.usageScale
                && record.count >= 3
                // And the app can be selected
                && record.app.isSelectable
    }

    fun computeRanking(): RankingResult {
        val database = launcher.database

        val appRecordsById = List((database.appDao().maxId() ?: -1) + 1) { launcher.feeds.loadItem(FeedItemRef(it, 0)) }.map {
            // A null target keeps its slot, so type-0 item ids still index the right record.
            ShortcutRecord(it ?: return@map null)
        }.toTypedArray()

        val shortcutRecords = launcher.shortcuts.getAllShortcuts().map {
            ShortcutRecord(it)
        }

        // Only count records from the past 30 days
        val now = System.currentTimeMillis()
        // monthsSince measures from this window start, so a record inside the window gets a value
        // from 0 to 1. It must be set before any addUsage call.
        lastUpdate = now - 2592000000L

        val records = database.shortcutDao().query(lastUpdate, now)

        // Try to locate the shortcut no matter which source it comes from
        for (save in records) {
            val trace = save.payload
            val id = trace.id

            val target = when (trace.infoId) {
                // App records are looked up by index
                0 -> if (id < appRecordsById.size) appRecordsById[id] else null

                // Shortcut records are looked up by item id
                2 -> {
                    var match: ShortcutRecord? = null

                    // Find the shortcut record with this id
                    for (record in shortcutRecords) {
                        // If several shortcuts share an id, the first one in the list gets the
                        // credit.
                        if (record.app.record.id == id) {
                            match = record
                            break
                        }
                    }

                    match
                } else -> continue
            }

            // We found a match, so give credit
            target?.addUsage(save.rowId)
        }

        val ranked = ArrayList<ShortcutRecord>()

        // Only build and sort a rank list out of usable entries
        usageScale = totalUsage * 0.035f

        // The threshold needs the final totalUsage. For example, a total of 200 means a record
        // needs at least 7 usage to rank.
        for (record in appRecordsById) {
            record ?: continue
            record.updateRank()
            if (isRankable(record)) {
                ranked.add(record)
            }
        }

        for (record in shortcutRecords) {
            record.updateRank()
            if (isRankable(record)) {
                ranked.add(record)
            }
        }

        // Rank by most used to least
        ranked.sortWith(Comparator { a, b -> b.rank - a.rank })

        val sorted = ArrayList<FeedItem>()

        // Ranks lie in 0..65534, so the subtracting comparator cannot overflow and orders from
        // highest to lowest.
        for (record in ranked) {
            sorted.add(record.app)
        }

        // Ignore pinned items
        sorted.removeAll(launcher.feeds.favorites().items)
        sorted.removeAll(launcher.feeds.hiddenSuggestions().items)

        // A failed save is only logged, and the ranking is still returned.
        try {
            database.appDao().insertAll(appRecordsById.filterNotNull().map { AppUsageData.AppUsage(it.app.record.id, it.rank) }.toTypedArray())
            database.secondaryIdDao().replaceShortcuts(shortcutRecords.map { AppUsageData.AppUsage(it.app.record.id, it.rank) })
        } catch (e: Exception) {
            ErrorLogger.logExceptionDetails(e)
        }

        return RankingResult(sorted, toScaled(totalUsage))
    }

}
