package app.core

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.notification.NotificationTile
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.SearchHighlightKind
import dralalio.launcher.util.codePointAsString
import kotlinx.coroutines.Job
import java.text.Normalizer
import java.util.Locale

typealias ScreenItem = Tile
typealias AppEntry = FeedItem
typealias EntryItem = AppEntryItem
typealias ShortcutEntry = ShortcutTarget
typealias ExtraHeader = Tile

/** The header row of a screen: its drawable. */
class ScreenHeader(launcher: LauncherContext, icon: Drawable?) : Tile(launcher, 0, IdGenerator.nextId(), null, icon)

/**
 * A row of an app (or shortcut) in the section of its label's first letter; its icon loads when
 * shown, and a click opens it.
 */
open class AppEntryItem(launcher: LauncherContext, viewType: Int, val item: AppEntry, itemId: Long = item.record.hashCode().toLong()) :
	Tile(launcher, viewType, itemId, item.title, item.getIcon()), NotificationTile {

	val entry get() = item

	override val notificationKey get() = (item as? AppItem)?.packageKey()

	override val scrollbar: ScrollbarHolder by lazy { launcher.appRepository.sectionOf(item) }

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		val row = holder as? PreviewViewHolder ?: return
		row.titleView?.text = item.title
		row.iconImageView?.setImageDrawable(null)
		item.setImageAsync(RowIconView(row))
		bindDot(holder)
	}

	override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
		item.open(launcherContext, view)
	}

	override fun onLongClick(holder: TileAdapter.TileViewHolder, view: View): Boolean {
		ViewCenterItem.launch(launcherContext, view, item)
		return true
	}
}

/** The icon view of a row, at the icon size of the look settings; a new load cancels the one the row had before. */
class RowIconView(private val row: PreviewViewHolder) : BaseIconView {
	init {
		LauncherApplication.from(row.itemView.context).getIconSize().applyTo(row.iconImageView)
	}

	override fun setImage(image: Drawable?) {
		row.job?.cancel()
		row.iconImageView?.setImageDrawable(image)
	}

	override fun setLoadJob(job: Job) {
		row.job?.cancel()
		row.job = job
	}

	override fun onImageLoaded(image: Drawable?) {
		row.iconImageView?.setImageDrawable(image)
	}
}

/** An app (or shortcut) found by a search; hidden ones are dimmed, the one Enter opens is marked. */
class HsiItem(launcher: LauncherContext, item: FeedItem, val highlight: SearchHighlightKind) : AppEntryItem(launcher, 0, item) {

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		super.onLayout(holder)
		// The row's own alpha belongs to the list's item animator: the icon and label are dimmed
		val alpha = if (highlight == SearchHighlightKind.SE_HI_HIDDEN) 0.5f else 1f
		(holder as? PreviewViewHolder)?.run { iconImageView?.alpha = alpha; titleView?.alpha = alpha }
		holder.itemView.isActivated = highlight == SearchHighlightKind.SE_HI_OPEN_HOTKEY
	}

	/** A row whose highlight changed is bound again. */
	override fun contentsEqual(other: Tile) = super.contentsEqual(other) && highlight == (other as HsiItem).highlight
}

/**
 * A row of a picker: an item with its check box, or with its drag handle when [draggable]. A click
 * selects or deselects the item. Its section is [header], else [sortKey], else its letter's.
 */
class SelectionRow(
	launcher: LauncherContext,
	private val screen: SelectItemScreen,
	item: FeedItem,
	selected: Boolean,
	private val sortKey: ScrollbarHolder? = null,
	private val header: ScrollbarHolder? = null,
	draggable: Boolean
) : AppEntryItem(launcher, if (draggable) 11 else 10, item, IdGenerator.nextId()) {

	override val scrollbar: ScrollbarHolder by lazy { header ?: sortKey ?: launcher.appRepository.sectionOf(item) }

	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		super.onLayout(holder)
		(holder as? TileAdapter.CheckableViewHolder)?.toggle?.isChecked = item in screen.selected
	}

	override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
		screen.setSelected(item, item !in screen.selected)
	}
}

typealias MappedItem = SelectionRow

/** The last search row: the query typed. */
class SearchBarItem(launcher: LauncherContext, screen: SearchScreen) : Tile(launcher, 14, screen.currentQuery) {
	override fun onLayout(holder: TileAdapter.TileViewHolder) {
		(holder as? TileAdapter.SectionHeaderViewHolder)?.let { it.headerTextView.text = title }
	}
}

/** Lower case letters and digits of a text, without accents, for matching queries to labels. */
class AlphanumericNormalizer(launcher: LauncherContext) {
	fun process(s: String): String =
		Normalizer.normalize(s.lowercase(Locale.ROOT), Normalizer.Form.NFD).filter { it.isLetterOrDigit() }
}

/** The apps of the App table as items: the launchable ones, and those on the blacklist (feed 9). */
class InstalledApps(private val launcher: LauncherContext) {
	private val slugifier = Slugifier(launcher)

	class Apps(val entries: List<FeedItem>, val hidden: List<FeedItem>) {
		val validEntries get() = entries
		val apps get() = entries
		val infoIds get() = entries
	}

	/** Read now from the App table, sorted by the Slugifier's key, then label. */
	val current: Apps
		get() {
			val hidden = launcher.feeds.get(9)?.items.orEmpty()
			val all = launcher.database.appDao().getAll().mapNotNull { getItem(it.position) }
				.sortedWith(compareBy({ slugifier.slugify(it.title) }, { it.title }))
			return Apps(all.filter { it !in hidden }, all.filter { it in hidden })
		}
	val feed get() = current

	val state get() = current

	/** Ids of the apps installed in the last three days, newest first. */
	val recentApps: List<Int>
		get() = launcher.database.appDao().getNewestIdsSince(System.currentTimeMillis() - 3 * 24 * 3600_000L, 4).filterNotNull()

	/** The row of a shortcut listed among the apps: it opens and shows like an app's row. */
	fun wrap(item: EntryItem): Tile = item

	fun getItem(id: Int): FeedItem? = launcher.feeds.loadItem(FeedItemRef(id, 0))

	/** The section of an item: the first letter of its label's sort key, "#" for other labels. */
	fun sectionOf(item: FeedItem) = ScrollbarHolder(slugifier.slugify(item.title).codePointAsString(0))
}
