/*
 * Holds the display state of a feed entry backed by a stored FeedItemRef, which subclasses fill
 * through init before the entry is shown or sorted. setImageAsync either hands over the cached
 * icon at once or loads it on the IO dispatcher and marks the item loaded. Equality and hashing
 * come from the record alone, and comparatorFor picks one of two orderings from a boolean
 * preference.
 */
package app.core

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.Config
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.ViewAnimations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base class for an item with a title, subtitle, icon and sort data,
 * backed by a stored [FeedItemRef].
 */
abstract class FeedItem(private val launcher: Config, val resources: NotificationKey, val record: FeedItemRef) : ItemSource {

    private val context: Context = launcher.context
    private var icon: Drawable? = null
    lateinit var title: String
        private set
    private var subtitleOrNull: String? = null
    private lateinit var sortKey: ScrollbarHolder
    private var loaded = false
    private val positionCounter = AtomicInteger()
    private val rankCounter = AtomicInteger()
    private var nextRefresh: Long = 0L

    protected fun init(id: Int, title: String, subtitle: String?, icon: Drawable?, flags: Int, sortKey: ScrollbarHolder, position: Int, rank: Int) {

        // Throws IllegalArgumentException when the given id differs from the stored record's id.
        require(id == record.id) { "id doesn't match: $id vs ${record.id}" }

        this.title = title
        this.subtitleOrNull = subtitle
        this.sortKey = sortKey

        this.positionCounter.set(position)
        this.rankCounter.set(rank)
        setIcon(icon)
        // An item built without an icon stays unloaded, so a later setImageAsync call will run
        // loadIcon for it.
        setLoaded(getIcon() != null)
    }

    override val name: String
        get() = title

    override fun getIcon(): Drawable? = icon

    fun refreshIfDue(now: Long): Boolean {
        if (now >= nextRefresh) {
            // Sets the next due time 1,800,000 later, so with millisecond times, after now = 1,000
            // returns true, calls return false until now reaches 1,801,000; nextRefresh starts at
            // 0, so a first call with any non-negative time returns true.
            nextRefresh = now + 30 * 60 * 1000L
            return true
        }
        return false
    }

    fun requireValidId(): FeedItem {
        // An id of 0 is rejected with IllegalStateException; otherwise the same item is returned
        // so the call can be chained.
        if (record.id == 0) {
            throw IllegalStateException("ItemInfo ID is 0")
        }
        return this
    }

    open fun onPositioned(launcher: Launcher, rect: Rect?, bundle: Bundle?) {
        // no-op
    }

    var position: Int
        get() = positionCounter.get()
        set(i) = positionCounter.set(i)

    open fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    protected fun launch(launcher: Launcher, options: LaunchOptions?) {
        this.launcher.eventLogger.logLaunch(launcher, this, options)
    }

    fun setImageAsync(target: BaseIconView) {
        // Loaded items hand their icon over synchronously and no job is given to the target.
        if (isLoaded()) {
            target.setImage(getIcon())
            return
        }
        target.setLoadJob(launcher.launch {
            // Only loadIcon runs on the IO dispatcher; setIcon and setLoaded run after it returns,
            // back on the launching scope's context.
            val icon = withContext(Dispatchers.IO) { loadIcon() }
            setIcon(icon)
            setLoaded(true)
            // Only hand the image over if the job wasn't cancelled meanwhile
            if (isActive) target.onImageLoaded(getIcon())
        })
    }

    open fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    override fun isLoaded(): Boolean = loaded

    val infoId get() = record.infoId

    open val isSelectable get() = true

    val rank: Int get() = rankCounter.get()

    protected fun getContext() = context

    fun getLabel() = resources.packageName

    override fun isPinned() = false

    /**
     * Throws NullPointerException when init received a null subtitle, and both comparators read
     * this value.
     */
    val subtitle: String get() = subtitleOrNull!!

    fun getSortKey() = sortKey

    /**
     * Matches equals, so two items wrapping equal records count as equal even with different
     * titles or icons.
     */
    override fun hashCode(): Int {
        return record.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedItem) return false
        return record == other.record
    }

    override fun toString() = "$title($record)"

    protected fun getLauncher() = launcher

    abstract fun open(launcher: Launcher, v: View? = null, options: LaunchOptions? = null, bundle: Bundle? = ViewAnimations.getViewTransitionOptions(v))

    abstract fun canRefresh(): Boolean

    abstract override fun loadIcon(): Drawable

    companion object {

        /**
         * Orders by sort key, position, rank and subtitle, then by descending id.
         */
        private val smartComparator = Comparator<FeedItem> { m, m1 ->
            var ret = m.getSortKey().compareTo(m1.getSortKey())
            if (ret != 0) return@Comparator ret
            // Higher positions sort first: with positions 5 and 2, comparing the 5-item to the
            // 2-item gives 2 - 5 = -3, placing it earlier.
            ret = m1.position - m.position
            if (ret != 0) return@Comparator ret
            // Ranks are reversed the same way, so a higher rank comes first.
            ret = m1.rank - m.rank
            if (ret != 0) return@Comparator ret
            ret = m.subtitle.compareTo(m1.subtitle)
            if (ret != 0) return@Comparator ret
            // The last tie-break puts the larger record id first.
            m1.record.id - m.record.id
        }

        private val defaultComparator = Comparator<FeedItem> { m, m1 ->
            var ret = m.getSortKey().compareTo(m1.getSortKey())
            if (ret != 0) return@Comparator ret
            ret = m.subtitle.compareTo(m1.subtitle)
            if (ret != 0) return@Comparator ret
            // The default ordering skips position and rank and falls straight to subtitle, then
            // descending id.
            m1.record.id - m.record.id
        }

        /**
         * The preference defaults to true, so the smart ordering applies unless it has been set to
         * false.
         */
        fun comparatorFor(config: Config) =
            if (config.prefs.getBoolean("dralalio.launcher.key.SMART_SORT", true)) smartComparator else defaultComparator
    }
}

typealias ItemInfo = FeedItem
typealias DetailsItem = FeedItem
