package app.core

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.FeedItemRef

/**
 * Changes to stored items, collected while the database is written (off the main thread) and
 * applied to the items in memory by [flush], which runs back on the launcher's own context: the
 * changed items take their new label or icon, added (pinned) items go on home, removed items leave
 * every feed, and the feed observers are told of all three lists.
 */
class ItemChangeBatch(private val launcher: Launcher) {

	/** A stored row of [item] was rewritten. */
	abstract class Change(val item: FeedItem) {
		/** Brings the item in line with its row; the label only when [labelChanged]. */
		abstract fun apply(labelChanged: Boolean)
	}

	/** An app's App table row changed. */
	open class AddChange(item: FeedItem, private val entity: AppRecord) : Change(item) {
		override fun apply(labelChanged: Boolean) {
			if (labelChanged && item is AppItem) item.setLabel(item.record.id, entity.title) else item.reloadIcon()
		}
	}

	/** An app shortcut's Shortcut table row changed. */
	open class UpdateChange(item: FeedItem, private val entity: ShortcutEntity) : Change(item) {
		override fun apply(labelChanged: Boolean) {
			if (item is ShortcutTarget) item.update(entity, labelChanged) else item.reloadIcon()
		}
	}

	class AppUpdate(item: FeedItem, entity: AppRecord) : AddChange(item, entity)

	class ShortcutUpdate(item: FeedItem, entity: ShortcutEntity) : UpdateChange(item, entity)

	private val changes = ArrayList<Pair<Change, Boolean>>()
	private val added = ArrayList<FeedItem>()
	private val removed = ArrayList<FeedItemRef>()

	/** [labelChanged]: the row's label changed too, not only its icon or flags. */
	fun addChange(change: Change, labelChanged: Boolean) {
		changes += change to labelChanged
	}

	/** The loaded items of the apps whose App rows ([rows], by row id) were rewritten. */
	fun addAppRows(rows: Map<Int, AppRecord>, labelChanged: Boolean) {
		// The feeds are registered under ids 1 to 9
		for (item in (1..9).mapNotNull { launcher.feeds.get(it) }.flatMap { it.items }) {
			rows[item.record.id]?.let { addChange(AppUpdate(item, it), labelChanged) }
		}
	}

	fun addAdded(item: FeedItem) {
		added += item
	}

	fun addRemoved(ref: FeedItemRef) {
		removed += ref
	}

	fun removeItems(refs: List<FeedItemRef>) {
		removed += refs
	}

	fun flush() {
		for ((change, labelChanged) in changes) change.apply(labelChanged)
		if (added.isNotEmpty()) launcher.feeds.favorites().addAll(added)
		// The feeds are registered under ids 1 to 9
		val removedItems = ArrayList<FeedItem>()
		if (removed.isNotEmpty()) for (feed in (1..9).mapNotNull { launcher.feeds.get(it) }) {
			val gone = feed.items.filter { it.record in removed }
			if (gone.isEmpty()) continue
			feed.removeAll(gone)
			removedItems += gone.filter { it !in removedItems }
		}
		if (changes.isEmpty() && added.isEmpty() && removedItems.isEmpty()) return
		val modified = changes.map { it.first.item }
		for (observer in launcher.feeds.observers) observer.onItemsUpdated(added.toList(), modified, removedItems.toList())
	}
}

/** Drops the item's icon, so the next bind loads it again. */
private fun FeedItem.reloadIcon() {
	setIcon(null)
	setLoaded(false)
}
