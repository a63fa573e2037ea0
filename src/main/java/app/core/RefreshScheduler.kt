/*
 * Constructs an AdsLoadImpl whenever an item is removed, or when a trigger arrives at least two
 * hours after the last such construction. On creation it registers itself with the launcher's item
 * repository and session events. It records each construction time for the interval check.
 */
package app.core

import dralalio.launcher.core.Launcher

class RefreshScheduler(
    private val launcher: Launcher,
    private val host: MostUsedApps
) : AbstractIndexFilter(
    arrayOf(9),
), HomeSearchTrigger.SearchCallback {

    /** Time of the last refresh, from [System.currentTimeMillis]. */
    private var lastRefreshTime = 0L
    fun refreshAds() {
        lastRefreshTime = System.currentTimeMillis()
        AdsLoadImpl(launcher, host)
    }

    init {
        launcher.itemRepository.addListener(this)
        launcher.sessionEvents.addListener(this)
    }

    /** Refreshes once at least [REFRESH_INTERVAL] milliseconds passed since the last refresh. */
    override fun onTrigger(currentTimeMillis: Long) {
        // Since lastRefreshTime starts at 0, the first trigger passes.
        if (currentTimeMillis - lastRefreshTime < REFRESH_INTERVAL) return
        refreshAds()
    }

    override fun onItemsUpdated(items: List<ItemInfo>, removedItems: List<ItemInfo>, addedItems: List<ItemInfo>) {}

    override fun onCancel() {}

    override fun onItemRemoved(index: Int, item: ItemInfo) {
        super.onItemRemoved(index, item)
        refreshAds()
    }

    companion object {
        /**
         * 7,200,000 ms is two hours.
         */
        private const val REFRESH_INTERVAL = 7_200_000L
    }
}
