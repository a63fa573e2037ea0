/*
 * Removes every database row tied to a list of package and user pairs, starting as soon as the
 * object is built. The removal work runs on the IO dispatcher, and the change batch it returns is
 * flushed after control leaves that context. Each table is read in its own try block, so a failure
 * in one table skips only that table for that entry.
 */
package app.core

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.util.PackageUserKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoveDeleteTask(
    private val launcher: Launcher,
    private val entries: List<PackageUserKey>
) {

    init {
        // No method call is needed after construction, because the init block starts the job on
        // the launcher's coroutine scope.
        launcher.launch {
            withContext(Dispatchers.IO) { collectRemovals() }.flush()
        }
    }

    // Deletes the rows of every entry and collects references to all items found, tagged with their item type
    private fun collectRemovals(): ItemChangeBatch {
        val db = launcher.database
        val removed = ArrayList<FeedItemRef>()
        val batch = ItemChangeBatch(launcher)

        entries.forEach { entry ->
            val packageName = entry.packageName
            val userSerial = entry.userSerial

            try {
                val appDao = db.appDao()
                appDao.getIdsByPackageForUser(packageName, userSerial)
                    .takeIf { it.isNotEmpty() }
                    ?.let { ids ->
                        val refs = ids.map { FeedItemRef(it, 0) }
                        removed += refs
                        appDao.deleteByIds(ids)
                        db.shortcutDao().markDeleted(
                            refs.map { it.id },
                            1
                        )
                    }
            } catch (e: Exception) {
                // The error is only logged, so the secondary id and widget lookups for this entry
                // still run.
                ErrorReporter.logExceptionDetails(e)
            }

            try {
                val secondaryIdDao = db.secondaryIdDao()
                secondaryIdDao.getIdsByPackage(packageName, userSerial)
                    .takeIf { it.isNotEmpty() }
                    ?.let { ids ->
                        removed += ids.map { id ->
                            FeedItemRef(id, 2)
                        }
                        secondaryIdDao.deleteByIds(ids)
                    }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }

            try {
                // These are only collected here; the Feed delete below handles them with the rest.
                db.widgetDao().getAll().filter { it.packageName == packageName && it.userSerial == userSerial }.map { it.refId }
                    .takeIf { it.isNotEmpty() }
                    ?.let { ids ->
                        removed += ids.map { id ->
                            FeedItemRef(id, 1)
                        }
                    }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
        }

        try {
            // Runs once after the loop for every entry. If one remove throws, the remaining refs
            // are skipped.
            removed.forEach { db.feedItemRefDao().remove(it.id, it.infoId) }
        } catch (e: Exception) {
            ErrorReporter.logExceptionDetails(e)
        }

        // The batch receives every collected ref, including any whose feed delete failed.
        return batch.apply { removeItems(removed) }
    }
}
