package app.core

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.util.AppKeyUser
import dralalio.launcher.util.ShortcutsChange

/**
 * Writes one package's changed app shortcuts to the Shortcut table; the rewritten rows that are
 * on the home screen go into the returned batch.
 */
class FeedItemLoader(private val launcher: Launcher, private val store: SaveEntry, private val change: ShortcutsChange<AppKeyUser>) {

    fun load(): ItemChangeBatch {
        val batch = ItemChangeBatch(launcher)
        val dao = launcher.database.secondaryIdDao()
        for (id in ShortcutMigrationWorker.sync(launcher, change.shortcuts, change.key.packageName)) {
            val entity = dao.getById(id) ?: continue
            if ((entity.flags and 2) != 0) batch.addChange(ItemChangeBatch.UpdateChange(ShortcutTarget(launcher, entity), entity), true)
        }
        return batch
    }
}
