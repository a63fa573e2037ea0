package app.core

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.util.AppKeyUser
import dralalio.launcher.util.ShortcutsChange

/**
 * Writes one package's changed app shortcuts to the Shortcut table; the rewritten rows that are
 * on the home screen go into the returned batch, newly pinned ones as added and unpinned ones as
 * removed.
 */
class FeedItemLoader(private val launcher: Launcher, private val store: SaveEntry, private val change: ShortcutsChange<AppKeyUser>) {

    fun load(): ItemChangeBatch {
        val batch = ItemChangeBatch(launcher)
        val dao = launcher.database.secondaryIdDao()
        val wasPinned = dao.getPinnedShortcuts().map { it.id }
        for (id in ShortcutMigrationWorker.sync(launcher, change.shortcuts, change.key.packageName)) {
            val entity = dao.getById(id) ?: continue
            val pinned = (entity.flags and 2) != 0
            when {
                pinned && id in wasPinned -> batch.addChange(ItemChangeBatch.UpdateChange(ShortcutTarget(launcher, entity), entity), true)
                pinned -> batch.addAdded(ShortcutTarget(launcher, entity))
                id in wasPinned -> batch.addRemoved(FeedItemRef(id, 2))
            }
        }
        return batch
    }
}
