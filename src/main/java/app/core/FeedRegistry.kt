package app.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.UserManager
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's feeds by id (1 media, 2 imported, 4 favorites, 5 home widget, 6 most used,
 * 7 most-used blacklist, 9 blacklist), kept in memory, and the observers told of their changes.
 */
class FeedRegistry(private val launcher: LauncherContext) {
    private val feeds = ConcurrentHashMap<Int, FeedData>()
    private val launcherApps = launcher.context.getSystemService(LauncherApps::class.java)
    private val userManager = launcher.context.getSystemService(UserManager::class.java)

    val observers = CopyOnWriteArrayList<FeedObserver>()

    /** Writes a feed's items to the Feed table. */
    val store = Store()

    inner class Store {
        fun save(id: Int, type: Int, items: List<FeedItem>) =
            launcher.database.feedItemRefDao().replaceFeed(id, type, items.map { it.record })
    }

    fun register(feed: FeedData) {
        feeds[feed.id] = feed
    }

    fun addObserver(observer: FeedObserver) {
        observers.addIfAbsent(observer)
    }

    fun addListener(observer: FeedObserver) = addObserver(observer)

    fun removeListener(observer: FeedObserver) {
        observers.remove(observer)
    }

    fun get(id: Int): FeedData? = feeds[id]

    /** The first feed that holds the item. */
    fun findFeed(item: FeedItem) = feeds.values.firstOrNull { it.containsItem(item) }

    fun feeds() = this

    fun feedEvents() = this

    fun rootFeed() = favorites()

    fun mediaApps() = feeds.getValue(1)

    fun favorites() = feeds.getValue(4)

    fun getFavorites() = favorites()

    fun suggestions() = feeds.getValue(6)

    fun hiddenSuggestions() = feeds.getValue(7)

    fun blacklist() = feeds.getValue(9)

    /** The item of the home widget feed, if it holds one. */
    fun searchFeedItem() = get(5)?.items?.firstOrNull()

    /** The home widget's place: set(null) takes the widget off home. */
    fun widgetSlot() = launcher.widgetHost

    /** Drops the feeds in memory and registers the launcher's feeds again, empty. */
    fun reset() {
        feeds.clear()
        for (id in intArrayOf(1, 2, 4, 5, 6, 7, 9)) {
            FeedData(this, launcher, id, 0)
        }
    }

    /** Loads every feed's items from the Feed table; refs whose item is gone are left out. */
    fun sync() = runBlocking(Dispatchers.IO) {
        val dao = launcher.database.feedItemRefDao()
        for (feed in feeds.values) {
            feed.setItems(dao.getFeed(feed.id, feed.type).mapNotNull { loadItem(it) })
        }
    }

    /**
     * The item a stored ref points at: for type 0 the app of that App table row, under the row's
     * label (a rename's), while its activity can be launched; for type 2 the shortcut of that
     * Shortcut table row. Other types are not built here and give null.
     */
    fun loadItem(ref: FeedItemRef): FeedItem? {
        if (ref.infoId == 2) return launcher.database.secondaryIdDao().getById(ref.id)?.let { ShortcutTarget(launcher, it) }
        if (ref.infoId != 0) return null
        val row = launcher.database.appDao().getById(ref.id) ?: return null
        val user = userManager.getUserForSerialNumber(row.duration) ?: return null
        val info = launcherApps.getActivityList(row.artist, user).firstOrNull { it.componentName.className == row.album } ?: return null
        return AppItem.LauncherActivityItem(launcher, info, row.position).apply { setLabel(row.position, row.title) }
    }
}
