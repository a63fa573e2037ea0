/*
 * Keeps the launcher home screen's tile list in sync with feed events, media sessions, preferences
 * and purchase state. Every tile lives in the inherited `items` list, which is kept sorted by
 * ItemComparator. Binary search over that list finds, inserts, replaces or removes the clock,
 * search and media tiles. Feed items are turned into app tiles by asking each HomeTileSource in
 * turn, and each change calls refreshUi only while the adapter is attached. Construction must
 * finish `buildInitialItems` before `attached` turns true, because the feed callbacks ignore
 * events until then.
 */
package app.core

import android.content.SharedPreferences
import app.core.GlanceController.GlanceListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.imported.ItemEvents
import dralalio.launcher.notification.MediaSessionMonitor
import dralalio.launcher.notification.ReplyInput
import dralalio.launcher.util.DataChange
import dralalio.launcher.util.HomeCardManager
import dralalio.launcher.util.ItemList
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.WidgetUtils
import java.util.Collections
import java.util.Comparator

class HomePresenter(
    launcher: LauncherContext,
    private val adapter: TileAdapter
) : BaseLauncherLayout(launcher, ActionType.HOME, arrayOf(4, 6, 9, 1, 7), null),
    ItemEvents.Listener, HomeListeners.ItemListener, GlanceListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    PurchaseModel.PurchaseStateListener, PurchaseModel.WarningListener {

    private val favoritesSource = FavoritesSource(launcher, this)
    private val mostUsedApps = MostUsedApps(launcher, this)
    private val refreshScheduler = RefreshScheduler(launcher, mostUsedApps)
    private val mediaOutputMonitor = MediaOutputMonitor(launcher, this)
    private val header = HomeCardManager(launcher, this)
    private val itemMapper = launcher.itemMapper()
    /**
     * The order of this list matters: `findOrCreateItem` returns the first source's match, and
     * `buildInitialItems` fills tiles source by source in this order.
     */
    private val itemSources: List<HomeTileSource> = listOf(mediaOutputMonitor, favoritesSource, mostUsedApps)
    private var swapClockWithWidget = launcher.preferences().getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
    private val comparator = ItemComparator()
    private var googleButton : TintedDrawable? = createGoogleButton()
    private var clockItem: ClockWidgetItem? = null
    /**
     * This flag means construction has finished, not that the adapter is attached. The local
     * `attached` in `applyItemChange` means the adapter instead.
     */
    private var attached = false
    private var searchItem : SearchItem? = null
    private var notificationItem: MediaItem? = null
    private var hideLabels = false

    init {
        // The flag is read before any tiles are built, so mapped tiles get it at creation. It
        // passes false because there are no items to update yet.
        updateHideLabels(false)
        launcher.homeListeners().addListener(this)
        launcher.feedRepository().feedEvents().addListener(this)
        // The tile list is filled before `attached` turns true, so feed callbacks that fire
        // earlier return at their guards.
        buildInitialItems()
        attached = true
        initHeader()
        // Sesame's cards follow the events its integration posts when Sesame or pro comes or goes.
        launcher.eventBus.events.observeForever { (event, _) ->
            if (event == UpdateInfo.UPDATE_INFO_HSI_SESAME_PERMISSION_PROMPT) header.refreshCard(PromptType.SESAME_PERMISSION_PROMPT)
            if (event == UpdateInfo.UPDATE_INFO_HSI_SESAME_PRO_PROMOTION) header.refreshCard(PromptType.SESAME_PRO_PROMOTION)
        }
        launcher.glanceController().addListener(this)
        launcher.purchaseModel().addWarningListener(this)
        launcher.purchaseModel().addStateListener(this, false)
        launcher.preferences().registerOnSharedPreferenceChangeListener(this)
        // The media tile is seeded from whatever session the mapper reports now; null leaves the
        // home screen without one.
        setNotificationItem(launcher.itemMapper().current())
        mediaOutputMonitor.refreshSuggestionsNow()
    }

    override fun onDataChanged(d: DataChange) {
        super.onDataChanged(d)
        // The clock is rebuilt after the base class handles the change, so it reads the feed as it
        // stands after that change.
        rebuildClockItem()
    }

    override fun onListsChanged(
        addedFeeds: List<FeedItem>,
        removedFeeds: List<FeedItem>,
        updatedFeeds: List<FeedItem>
    ) {
        if (!attached) return
        // A removed feed makes the whole adapter refresh, but only when an adapter is attached to
        // receive it.
        if (isAdapterAttached() && removedFeeds.isNotEmpty()) {
            notifier().refreshAll()
        }
        if (updatedFeeds.isNotEmpty()) {
            // Sources take the updated feeds first, so the `findItem` lookups inside `addItems`
            // see the new data.
            for(source in itemSources) {
                source.updateFeed(updatedFeeds)
            }
            val items = ItemList<FeedItem>()
            items.addAll(updatedFeeds)
            items.addAll(launcher.feedRepository().rootFeed().items)
            addItems(items)
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        launcher.feedRepository().feedEvents().addListener(this)
    }

    override fun getGoogleButton(): TintedDrawable? {
        return googleButton
    }

    fun setGoogleButton(googleButton: TintedDrawable?) {
        this.googleButton = googleButton
    }

    fun setNotificationBadge(item: MediaItem, visible: Boolean) {
        val index = indexOfItem(item, items)
        if (index < 0) return
        if (visible) {
            // Payload 2 asks for a partial rebind when the badge is shown. Hiding it rebinds the
            // whole row. The binary search needs `items` to be sorted.
            adapter.notifyItemChanged(index, 2)
        } else {
            adapter.notifyItemChanged(index)
        }
    }

    override fun onItemInserted(type: Int, item: FeedItem) {
        if (!attached) return
        mediaOutputMonitor.onStateChanged(type)
        mostUsedApps.setEditable(type)
        val items = ItemList<FeedItem>()
        // The `!!` assumes the repository has a feed for every type that reports an insert.
        items.addAll(launcher.feedRepository().feeds().get(type)!!.items)
        // Root feed items are rechecked for every type except 6.
        if (type != 6) {
            items.addAll(launcher.feedRepository().rootFeed().items)
        }
        addItems(items)
    }

    override fun onItemReplaced(index: Int, oldItem: FeedItem, newItem: FeedItem?) {
        // Only replacements reported at index 5 affect the search tile. Any other index is
        // ignored.
        if (index == 5) {
            setSearchItem(newItem)
        }
    }

    private fun setSearchItem(newItem: FeedItem?) {
        if (newItem == null) {
            searchItem?.let {
                applyItemChange(it, false)
                searchItem = null
            }
        } else {
            // A non-null item is cast to WidgetTile, so any other FeedItem type throws here.
            val item = SearchItem(launcher, newItem as WidgetTile)
            applyItemChange(item, true)
            searchItem = item
        }
    }

    override fun onItemRemoved(type: Int, item: FeedItem) {
        if (!attached) return
        mediaOutputMonitor.onStateChanged(type)
        mostUsedApps.setEditable(type)
        val items = ItemList<FeedItem>()
        items.addAll(launcher.feedRepository().feeds().get(type)!!.items)
        // The removed item is added back to the batch so `updateItem` still visits it and can drop
        // its tile when no source maps it anymore.
        items.add(item) // Removed item is not included
        if (type != 6) {
            items.addAll(launcher.feedRepository().rootFeed().items)
        }
        addItems(items)
    }

    override fun onItemsMoved(
        type: Int,
        before: List<FeedItem>,
        after: List<FeedItem>
    ) {
        if (!attached) return
        super.onItemsMoved(type, before, after)
        mediaOutputMonitor.onStateChanged(type)
        mostUsedApps.setEditable(type)
        // Both the before and after lists are passed on, so entries that left or joined the moved
        // range are each rechecked.
        val items = ItemList<FeedItem>(after.size)
        items.addAll(before)
        items.addAll(after)
        if (type != 6) {
            items.addAll(launcher.feedRepository().rootFeed().items)
        }
        addItems(items)
    }

    override fun isEditable() = true

    /** The scrollbar shows on home unless the look settings hide it there. */
    override val shouldShowScrollbar: Boolean
        get() = !launcher.preferences().getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false)

    fun updateHideLabels(applyToItems: Boolean) {
        val pref = launcher.preferences()
        hideLabels = pref.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        if (applyToItems) {
            // This goes through every item, not only app tiles, so the clock, search and media
            // tiles also get the flag.
            for(item in items) {
                item.hideLabels = hideLabels
            }
            if (isAdapterAttached()) {
                notifier().refreshAll()
            }
        }
    }

    fun initHeader() {
        header.refreshIfDue()
        header.refreshCard(PromptType.ENTER_LOCATION)
    }

    fun getHeaderView(): HomeCardManager {
        return header
    }

    fun rebuildClockItem() {
        // Each call makes a new clock tile. Since `applyItem` replaces an entry that sorts equal,
        // rebuilding does not add a duplicate.
        val item = ClockWidgetItem(launcher, swapClockWithWidget, launcher.feeds.get(5))
        applyItem(item, true)
        clockItem = item
    }

    fun scrollToSearchItem() {
        searchItem?.let {
            // This is a linear search on equality rather than the comparator, so it finds this
            // exact search tile.
            for (index in items.indices) {
                if (items[index] == it) {
                    notifier().scrollToPosition(index)
                    break
                }
            }
        }
    }

    fun applyItem(item: HomeItem, addOrUpdate: Boolean) {
        applyItemChange(item, addOrUpdate)
        showMostUsedExplanation()
    }

    fun getWidgetController(): MostUsedApps {
        return mostUsedApps
    }

    private fun indexOfItem(item: HomeItem, homeItems: List<HomeItem>): Int {
        // This only works while `homeItems` is sorted by `comparator`. A negative result encodes
        // the insertion point, which callers convert with `PackageUtils.insertionIndex`.
        return Collections.binarySearch(homeItems, item, comparator)
    }

    private fun applyItemChange(item: HomeItem, addOrUpdate: Boolean) {
        // The comparator casts both sides to ItemsProvider, so any other item type is rejected here
        // before it can reach the sorted list.
        if (item !is ItemsProvider) throw RuntimeException()
        val attached = isAdapterAttached()
        val index = indexOfItem(item, this.items)
        // No entry sorts equal, so the item is added even when `addOrUpdate` is false. Otherwise
        // an equal entry is replaced (true) or removed (false).
        if (index < 0) {
            val to = PackageUtils.insertionIndex(index)
            this.items.add(to, item)
            if (attached) refreshUi()
        } else {
            if (addOrUpdate) {
                this.items.set(index, item)
                if (attached) refreshUi()
            } else {
                this.items.removeAt(index)
                if (attached) refreshUi()
            }
        }
    }

    private fun updateItems(items: List<FeedItem>) {
        for(item in items) {
            updateItem(item)
        }
    }

    /**
     * @return True if the item list was changed by this update
     */
    private fun updateItem(subscription: FeedItem): Boolean {
        if (!attached) return false
        val adapterAttached = isAdapterAttached()
        // The mapping is made before the scan; a null mapping means no source still knows this
        // feed item.
        val mappedItem = findOrCreateItem(subscription)
        var currentItem : AppItem2? = null
        var currentIndex = 0
        // `currentIndex` ends equal to `items.size` if there is no match, but it is only used when
        // `currentItem` was found.
        for(item in this.items) {
            if (item is AppItem2 && item.subscription() == subscription) {
                currentItem = item
                break
            }
            currentIndex++
        }
        if (mappedItem == null) {
            if (currentItem != null) {
                this.items.removeAt(currentIndex)
                if (adapterAttached) refreshUi()
                return true
            }
            return false
        } else {
            // The search runs while the old tile is still in the list, so `insertionIndex` is a
            // position in the list before the removal.
            val newIndex = indexOfItem(mappedItem, this.items)
            var insertionIndex = PackageUtils.insertionIndex(newIndex)
            if (currentItem == null) {
                // Item is missing, add it
                this.items.add(insertionIndex, mappedItem)
                if (adapterAttached) refreshUi()
                return true
            } else {
                // Same position: replace in place instead of moving
                if (currentIndex == insertionIndex) {
                    this.items.set(currentIndex, mappedItem)
                    if (adapterAttached) refreshUi()
                    return true
                } else {
                    val order = comparator.compare(currentItem, mappedItem)
                    this.items.removeAt(currentIndex)
                    // When the old tile sorts before the new one, removing it shifts later slots
                    // down by one. For example, in [A,B,C] with the old tile A at 0 and a target
                    // of 2, the target becomes 1.
                    if (order < 0) insertionIndex -= 1
                    this.items.add(insertionIndex, mappedItem)
                    if (adapterAttached) refreshUi()
                    return true
                }
            }
        }
    }

    private fun findOrCreateItem(item: FeedItem): AppItem2? {
        for(source in itemSources) {
            source.findItem(item)?.let {
                // The cast assumes `itemMapper` maps every source hit to an AppItem2.
                val mapped = itemMapper.map(it) as AppItem2
                if (hideLabels) mapped.hideLabels = true
                return mapped
            }
        }
        return null
    }

    override fun onGlanceChanged() {
        // A glance change redraws the clock row, which shows the glance.
        clockItem?.let { indexOfItem(it, items).let { i -> if (i >= 0) adapter.notifyItemChanged(i) } }
        selectClockItem()
    }

    override fun getSubscriptionWarning(): Boolean {
        return false
    }

    override fun isWarningAllowed() {
        // The clock is brought into view only while this presenter is the one `notifier` reports
        // as selected.
        if (notifier().selectedIndex() == this) {
            selectClockItem()
        }
    }

    override fun getPurchaseState() {
        header.refreshCard(PromptType.PURCHASE_FAILED)
    }

    override fun setPurchaseState(state: PurchaseModel.PurchaseState) {
        header.refreshCard(PromptType.NEW_YEAR)
    }

    fun onReplyInput(input: ReplyInput) {
        notificationItem?.let {
            it.setHost(input)
        }
    }

    fun toggleClockSwap() {
        clockItem?.let {
            // The old clock tile is removed first, so if the rebuilt one sorts to a different
            // slot, the old one does not stay in the list.
            applyItemChange(it, false)
        }
        swapClockWithWidget = !swapClockWithWidget
        val pref = launcher.preferences()
        val editor = pref.edit()
        editor.putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", swapClockWithWidget)
        editor.apply()
        rebuildClockItem()
    }

    fun selectClockItem() {
        // The match uses equality with the current clock tile. When it is missing and the list is
        // not empty, the whole list is logged for diagnosis.
        for(i in 0 until items.size) {
            if (items[i] == clockItem) {
                notifier().scrollToPosition(i)
                return
            }
        }
        if (this.items.isNotEmpty()) {
            ErrorLogger.logExceptionDetails(RuntimeException("ClockHSI not found, hsiList: ${items}"))
        }
    }

    override fun onPause() {
        super.onPause()
        // Widget editing is turned off while home is paused and back on, with a refresh, on
        // resume.
        launcher.widgetController().setEditable(false)
    }

    override fun onResume() {
        super.onResume()
        launcher.widgetController().setEditable(true)
        launcher.widgetController().refresh()
    }

    override fun onStart(): Boolean {
        WidgetUtils.stop(launcher.context)
        return true
    }

    override fun onIconsChanged() {
        WidgetUtils.refresh(launcher.context)
    }

    override fun applyWallpaper() {
        WidgetUtils.start(launcher.context)
    }

    override fun onDesktopReady(): Boolean {
        launcher.widgetController().refresh()
        return true
    }

    fun addItems(items: List<FeedItem>) {
        updateItems(items)
        showMostUsedExplanation()
    }

    private fun showMostUsedExplanation() {
        header.refreshCard(PromptType.MOST_USED_EXPLANATION)
    }

    fun setNotificationItem(item: MediaSessionMonitor.CurrentSession?) {
        // The previous session tile is released before any replacement. A new tile replaces the
        // entry that sorts equal to it.
        notificationItem?.release()
        if (item != null) {
            val mediaItem = MediaItem(launcher, item)
            applyItemChange(mediaItem, true)
            notificationItem = mediaItem
        } else {
            notificationItem?.let {
                applyItemChange(it, false)
                notificationItem = null
            }
        }
        // The media controller is active exactly when a media tile remains.
        launcher.mediaController().setActive(notificationItem != null)
    }

    private fun buildInitialItems() {
        // The list is replaced wholesale, and tiles are appended in source order rather than
        // placed by sorted insertion.
        items = ArrayList()
        for(source in itemSources) {
            // The count is taken before this source adds anything, so duplicates are checked only
            // against tiles from earlier sources. For example, if the first source added 3 tiles,
            // the second source checks only those 3.
            val oldItemCount = this.items.size
            for(subscription in source.feedItems()) {
                var found = false
                for (index in 0 until oldItemCount) {
                    val item = this.items[index]
                    if (item is AppItem2 && item.subscription() == subscription) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    source.findItem(subscription)?.let {
                        val mapped = itemMapper.map(it) as AppItem2
                        if (hideLabels) mapped.hideLabels = true
                        this.items.add(mapped)
                    }
                }
            }
        }
        // The search tile and the clock are placed after the app tiles, using binary search on the
        // list built here.
        setSearchItem(launcher.feedRepository().feedEvents().searchFeedItem())
        rebuildClockItem()
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?
    ) {
        // Only the Google button key is handled; other keys, and the null key some clears report,
        // do nothing.
        when(key) {
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                setGoogleButton(createGoogleButton())
                launcher.searchCallbacks().addListener(this)
            }
        }
    }

    /**
     * Orders items by type first, then by their position value.
     */
    class ItemComparator: Comparator<HomeItem> {
        override fun compare(o1: HomeItem, o2: HomeItem):Int {
            val i1 : ItemsProvider = o1 as ItemsProvider
            val i2 : ItemsProvider = o2 as ItemsProvider
            // Type ordinal decides first; equal ordinals fall back to `itemCount`. For example,
            // ordinals 2 and 1 give 1, so o1 sorts after o2; equal ordinals with counts 5 and 3
            // give 2. Both sides are cast to ItemsProvider, so other HomeItem types throw.
            return (i1.items.ordinal - i2.items.ordinal).let {
                if (it == 0) {
                    i1.itemCount - i2.itemCount
                } else {
                    it
                }
            }
        }
    }

    private fun createGoogleButton(): TintedDrawable? {
        // Returns null when the preference is off or the drawable cannot be loaded. A non-null
        // result is the drawable wrapped for tinting.
        if (!launcher.preferences().getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)) return null
        return launcher.context.getDrawable(R.drawable.ic_google)?.let {
            TintedDrawable(it)
        }
    }
}
