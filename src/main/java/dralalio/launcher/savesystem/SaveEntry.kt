package dralalio.launcher.savesystem

import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.os.UserManager
import app.core.ErrorLogger
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.util.AppRecords
import dralalio.launcher.util.PackageKey
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The launcher's store of apps: reads the launchable activities from the system and keeps the App
 * table in step with them. Changes are written one after another on a background thread.
 */
class SaveEntry(private val launcher: LauncherContext, val database: DataBase) {

    typealias ShortcutEditAction = AppChange.Type

    private val launcherApps = launcher.context.getSystemService(LauncherApps::class.java)
    private val userManager = launcher.context.getSystemService(UserManager::class.java)
    private val writer = Dispatchers.IO.limitedParallelism(1)
    private val loaded = CompletableDeferred<Unit>()

    /** Whether the first scan of the installed apps has been written. */
    val isLoaded get() = loaded.isCompleted

    var isRefreshNeeded = false
        private set

    /**
     * Called with each scan's result before its changes. The changes are queued in the same main
     * thread turn, so the mark queued after that turn follows all of them.
     */
    fun setRefreshNeeded(refreshNeeded: Boolean) {
        isRefreshNeeded = refreshNeeded
        launcher.launch { launcher.launch(writer) { loaded.complete(Unit) } }
    }

    /** Waits until the first scan of the installed apps has been written. */
    suspend fun awaitReady() = loaded.await()

    /** The launchable activities of one user, or of every profile for null. */
    fun getActivityList(user: UserHandle?): List<LauncherActivityInfo> =
        (user?.let { listOf(it) } ?: userManager.userProfiles).flatMap { launcherApps.getActivityList(null, it) }

    fun applyChanges(packages: AppRecords<PackageKey>, action: ShortcutEditAction) {
        launcher.launch(writer) {
            val dao = database.appDao()
            val factory = AppEntityFactory(launcher)
            for (key in packages) {
                val user = userManager.getUserForSerialNumber(key.userSerial) ?: continue
                val rows = dao.getByPackageForUser(key.packageName, key.userSerial)
                when (action) {
                    ShortcutEditAction.ADD -> for (info in launcherApps.getActivityList(key.packageName, user)) {
                        try {
                            val row = rows.firstOrNull { it.className == info.componentName.className }
                            if (row == null) {
                                dao.insert(factory.createEntity(info, 0))
                            } else {
                                factory.refreshEntity(info, row)
                                factory.refreshLabel(info, row)
                                factory.refreshIfVisible(info, row)
                                dao.update(row)
                            }
                        } catch (e: EntityException) {
                            ErrorLogger.logException(e)
                        }
                    }
                    ShortcutEditAction.REMOVE_DELETE -> dao.deleteByIds(rows.map { it.position })
                    ShortcutEditAction.REMOVE_DISABLE -> dao.updateAll(rows.onEach { factory.setDisabled(it, true) })
                    ShortcutEditAction.REMOVE_HIDE -> dao.updateAll(rows.onEach { factory.setHidden(it, true) })
                }
            }
        }
    }
}
