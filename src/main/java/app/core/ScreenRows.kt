package app.core

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.SearchHighlightKind
import java.text.Normalizer
import java.util.Locale

typealias ScreenItem = Tile
typealias AppEntry = FeedItem

/** The header row of a screen: its drawable. */
class ScreenHeader(launcher: LauncherContext, icon: Drawable?) : Tile(launcher, 0, IdGenerator.nextId(), null, icon)

/** An app (or shortcut) found by a screen; a click opens it. */
class HsiItem(launcher: LauncherContext, val item: FeedItem, val highlight: SearchHighlightKind) :
	Tile(launcher, 0, item.record.hashCode().toLong(), item.title, item.getIcon()) {

	override fun onClick(itemHolder: TileAdapter.TileViewHolder, view: View) {
		item.open(launcherContext, view)
	}
}

/** The last search row: the query typed. */
class SearchBarItem(launcher: LauncherContext, screen: SearchScreen) : Tile(launcher, 14, screen.currentQuery)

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

	fun getItem(id: Int): FeedItem? = launcher.feeds.loadItem(FeedItemRef(id, 0))
}
