package app.core

import android.content.Context
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.LauncherEvent
import dralalio.launcher.util.LauncherState

/**
 * One screen of the launcher's list (home, all apps, search, the pickers). The screen switcher
 * (`adapterFactory`) shows one at a time: it calls the lifecycle callbacks ([onShow] on its FAB),
 * reads [title], [icon], [summary], [isSearchEnabled] and [queryText] for the toolbar, and shows
 * [items] through its TileAdapter; [refreshUi] hands a changed list to that adapter while the
 * screen is the current one. [feedIds] are the feeds whose changes the screen listens to, and
 * [parent] is the screen that is shown again when this one closes (null for home).
 */
abstract class BaseLauncherLayout(
    val launcher: LauncherContext,
    val actionType: ActionType,
    val feedIds: Array<Int?>,
    val parent: BaseLauncherLayout?
) {
    val context: Context get() = launcher.context
    val app: Context get() = launcher.context
    val scope: LauncherContext get() = launcher

    /** The rows shown; a new list is handed to the adapter at once. */
    open var items: MutableList<HomeItem> = ArrayList()
        set(value) {
            field = value
            refreshUi()
        }
    val displayItems get() = items
    var hsiList
        get() = items
        set(value) { items = value }
    val recentApps get() = items
    var scrollbarSections: List<ScrollbarHolder> = emptyList()
    val scrollbarModel get() = scrollbarSections

    open val title: CharSequence? = null
    open val icon: TintedDrawable? = null
    open val summary: CharSequence? = null
    open val isSearchEnabled: Boolean = false
    open val queryText: CharSequence = ""
    open val canShowHeader: Boolean = true
    open val shouldShowScrollbar: Boolean = false
    /** Refreshes on every resume, and keeps a running refresh when stopped. */
    open val isIconHeader: Boolean = false

    private var listening = false

    /** Tells the screen of changes to its feeds. */
    protected val callback = object : FeedObserver {
        override fun acceptsFeed(position: Int): Boolean = feedIds.contains(position)
        override fun onItemAdded(position: Int, item: FeedItem): Unit = this@BaseLauncherLayout.onItemsUpdated(listOf(item), emptyList(), emptyList())
        override fun onItemRemoved(position: Int, item: FeedItem): Unit = this@BaseLauncherLayout.onItemsUpdated(emptyList(), listOf(item), emptyList())
        override fun onItemsUpdated(position: Int, before: List<FeedItem>, after: List<FeedItem>): Unit =
            this@BaseLauncherLayout.onItemsUpdated(after - before, before - after, emptyList())
        override fun onItemsUpdated(added: List<FeedItem>, modified: List<FeedItem>, removed: List<FeedItem>): Unit =
            this@BaseLauncherLayout.onItemsUpdated(added, removed, modified)
    }

    protected val source = Source()

    inner class Source {
        fun setListener(observer: FeedObserver) {
            launcher.feeds.addObserver(observer)
            listening = true
        }
    }

    fun isListening() = feedIds.isNotEmpty()

    fun isBusy() = false

    fun isDetached() = !isAdapterAttached()

    fun isAdapterAttached() = launcher.adapterFactory.currentScreen() === this

    fun removeListeners() {
        if (listening) {
            launcher.feeds.removeListener(callback)
            launcher.registry.unregister(this)
            listening = false
        }
    }

    /** Hands the rows to the adapter while this screen is shown. */
    fun refreshUi() {
        if (isAdapterAttached()) launcher.adapterFactory.adapter.submitTiles(ArrayList(items))
    }

    @JvmName("updateRows")
    fun updateItems(list: List<HomeItem>) {
        items = ArrayList(list)
    }

    @JvmName("replaceItems")
    fun setItems(list: List<HomeItem>) = updateItems(list)

    fun updateSections(sections: List<ScrollbarHolder>) {
        scrollbarSections = sections
        if (isAdapterAttached()) launcher.scrollbarState().setSections(sections)
    }

    fun setHeader(sections: List<ScrollbarHolder>) = updateSections(sections)

    fun notifySelectionChanged() {
        if (isAdapterAttached()) launcher.adapterFactory.adapter.refreshAllTiles()
        launcher.adapterFactory.addListener(this)
    }

    fun initScreen() {
        updateListAndScrollbar()
    }

    inner class Notifier {
        /** Shows the items and rebinds every tile, so tiles changed in place show their change. */
        fun refreshAll() { refreshUi(); if (isAdapterAttached()) launcher.adapterFactory.adapter.refreshAllTiles() }
        fun refreshItem(index: Int) = refreshUi()
        fun notifyItemMoved(from: Int, to: Int) = refreshUi()
        fun scrollToPosition(index: Int) = launcher.adapterFactory.scrollToPosition(index)
        fun selectedIndex() = launcher.adapterFactory.currentScreen()
        fun isAttachedTo(screen: BaseLauncherLayout) = screen.isAdapterAttached()
    }

    private val notifier = Notifier()
    fun notifier() = notifier
    val listAdapter get() = notifier

    /** Rebuilds the rows and shows or hides the scrollbar; true when that finished at once, so listeners can be registered now. */
    open fun updateListAndScrollbar(): Boolean {
        refreshUi()
        if (isAdapterAttached()) launcher.scrollbarState().setVisible(shouldShowScrollbar)
        return true
    }

    /** The screen's FAB action (the pickers' done: they submit their selection). */
    open fun onShow() {
        updateListAndScrollbar()
        refreshUi()
    }

    open fun onHide() {}
    open fun onStart(): Boolean = false
    /** Shows the screen's scrollbar, with its sections, or hides it. */
    open fun onResume() {
        launcher.scrollbarState().setSections(scrollbarSections)
        launcher.scrollbarState().setVisible(shouldShowScrollbar)
    }
    open fun onPause() {}
    open fun onStop() {}

    open fun onDestroy() {
        removeListeners()
    }

    /** True when the screen consumed the back press. */
    open fun onBackPressed(): Boolean = false
    open fun onEvent(e: LauncherEvent) {}
    open fun onItemsUpdated(added: List<FeedItem>, removed: List<FeedItem>, changed: List<FeedItem>) {}
    open fun onPageSelected(pageNumber: Int) {}
    open fun onDataChanged(d: LauncherState) {}
    open fun onStartListening() {}
    open fun onItemsMoved(type: Int, before: List<FeedItem>, after: List<FeedItem>) {}
    open fun onIconsChanged() {}
    open fun applyWallpaper() {}
    open fun onDesktopReady(): Boolean = false
    open fun getToolbar(): TintedDrawable? = null
    open fun getGoogleButton(): TintedDrawable? = null
    open fun openSettings(): Boolean = false
    open fun refresh() {}
    /** First load after showing; true when the base handled it. */
    open fun handleInitialLoad(): Boolean = false
    /** A drag moved a row; true when the screen took the move. */
    open fun onItemMoved(fromPosition: Int, toPosition: Int): Boolean = false
    /** Applies the screen's edits; true when it has any to apply. */
    open fun applyChanges(): Boolean = isEditable()
    open fun isEditable(): Boolean = false
}

/** The screens that take the launcher's events while they listen. */
class ScreenRegistry {
    private val screens = java.util.concurrent.CopyOnWriteArrayList<BaseLauncherLayout>()

    fun register(screen: BaseLauncherLayout) {
        screens.addIfAbsent(screen)
    }

    fun unregister(screen: BaseLauncherLayout) {
        screens.remove(screen)
    }
}
