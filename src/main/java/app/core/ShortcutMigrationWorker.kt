/*
 * Runs one sync on the IO dispatcher when constructed, reading the store's shortcuts for every
 * user profile; the companion's sync can also be called directly for a single package. Each
 * shortcut is matched to its stored row by package, shortcut id and profile serial, then inserted
 * or updated. Afterwards, stored rows that no longer match any given shortcut are deleted unless
 * they carry the pinned flag.
 */
package app.core

import android.content.pm.ShortcutInfo
import android.os.UserManager
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.savesystem.ShortcutEntityFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Brings the stored app shortcuts (type 0) in step with the system's after the first import: new
 * shortcuts are added, changed ones rewritten and vanished unpinned ones deleted.
 */
class ShortcutMigrationWorker(private val launcher: Launcher, private val manager: ShortcutManager, private val store: SaveEntry) {

    init {
        launcher.launch(Dispatchers.IO) {
            try {
                val userManager = launcher.context.getSystemService(UserManager::class.java)
                sync(launcher, userManager.userProfiles.flatMap { store.queryFor(it) }, null)
            } catch (e: Exception) {
                // Failures are only logged; the sync is not retried.
                ErrorLogger.logException(e)
            }
        }
    }

    companion object {
        /** Syncs the rows of [packageName] (every package for null) with [shortcuts]; returns the ids written. */
        fun sync(launcher: Launcher, shortcuts: List<ShortcutInfo>, packageName: String?): List<Int> {
            val dao = launcher.database.secondaryIdDao()
            val loader = ShortcutIconLoader(launcher)
            val userManager = launcher.context.getSystemService(UserManager::class.java)
            // Deletion candidates: every dynamic row, plus pinned rows of the deep type.
            val old = dao.getDynamicShortcuts() + dao.getPinnedShortcuts().filter { it.type == ShortcutEntityFactory.TYPE_DEEP }
            val written = ArrayList<Int>()
            for (info in shortcuts) {
                val serial = userManager.getSerialNumberForUser(info.userHandle)
                val entity = ShortcutEntityFactory.create(launcher, loader, info, false)
                val id = dao.getDynamicIdByShortcutId(info.`package`, info.id, serial)
                if (id == null) {
                    // A new row's id comes from the database and is not added to written, so the
                    // result lists only updated ids.
                    dao.insert(entity)
                } else {
                    entity.id = id
                    dao.update(entity)
                    written += id
                }
            }
            // A row is stale when it passes the package filter, was not updated in this run, lacks
            // pin flag 2, and no given shortcut has both its id and package.
            val stale = old.filter { (packageName == null || it.packageName == packageName) && it.id !in written &&
                    (it.flags and 2) == 0 && shortcuts.none { s -> s.id == it.shortcutId && s.`package` == it.packageName } }
            if (stale.isNotEmpty()) dao.deleteByIdList(stale.map { it.id })
            return written
        }
    }
}
