package dralalio.launcher.savesystem

import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import android.os.UserManager
import app.core.AppRecord
import app.core.ErrorLogger
import app.core.ItemChangeBatch
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.sql.DataBase
import app.core.ShortcutConfigItem
import app.core.ShortcutAppInfo
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.AppKeyUser
import dralalio.launcher.util.AppRecords
import dralalio.launcher.util.PackageKey
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.ShortcutsChange
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The launcher's store of apps: reads the launchable activities from the system and keeps the App
 * table in step with them. Changes are written one after another on a background thread.
 */
class SaveEntry(private val launcher: LauncherContext, val database: DataBase) {

    typealias AppChangeType = AppChange.Type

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

    fun applyChanges(packages: AppRecords<PackageKey>, action: AppChangeType) {
        launcher.launch(writer) {
            val dao = database.appDao()
            val factory = AppEntityFactory(launcher)
            val relabeled = HashMap<Int, AppRecord>()
            for (key in packages) {
                val user = userManager.getUserForSerialNumber(key.userSerial) ?: continue
                val rows = dao.getByPackageForUser(key.packageName, key.userSerial)
                when (action) {
                    AppChangeType.ADD -> for (info in launcherApps.getActivityList(key.packageName, user)) {
                        try {
                            val row = rows.firstOrNull { it.className == info.componentName.className }
                            if (row == null) {
                                dao.insert(factory.createEntity(info, 0))
                            } else {
                                val label = row.title
                                factory.refreshEntity(info, row)
                                factory.refreshLabel(info, row)
                                factory.refreshIfVisible(info, row)
                                dao.update(row)
                                if (label != row.title) relabeled[row.position] = row
                            }
                        } catch (e: EntityException) {
                            ErrorLogger.logException(e)
                        }
                    }
                    AppChangeType.REMOVE_DELETE -> dao.deleteByIds(rows.map { it.position })
                    AppChangeType.REMOVE_DISABLE -> dao.updateAll(rows.onEach { factory.setDisabled(it, true) })
                    AppChangeType.REMOVE_HIDE -> dao.updateAll(rows.onEach { factory.setHidden(it, true) })
                }
            }
            // The apps' items in memory take their new label, so home shows it
            if (relabeled.isNotEmpty()) launcher.launch { ItemChangeBatch(launcher).apply { addAppRows(relabeled, true) }.flush() }
        }
    }

    /** Told when an app's shortcuts change. */
    interface Listener {
        fun onShortcutsChanged(change: ShortcutsChange<AppKeyUser>)
    }

    private val listeners = mutableListOf<Listener>()

    private val shortcutCallback = object : LauncherApps.Callback() {
        override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) {
            val change = ShortcutsChange(AppKeyUser(packageName, user), shortcuts.toList())
            listeners.forEach { it.onShortcutsChanged(change) }
        }
        override fun onPackageRemoved(packageName: String?, user: UserHandle?) {}
        override fun onPackageAdded(packageName: String?, user: UserHandle?) {}
        override fun onPackageChanged(packageName: String?, user: UserHandle?) {}
        override fun onPackagesAvailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) {}
        override fun onPackagesUnavailable(packageNames: Array<out String>?, user: UserHandle?, replacing: Boolean) {}
    }

    /** Whether app shortcuts can be read: Android 7.1 or later, with this launcher as the shortcut host. */
    fun isEnabled() = SdkVersions.isNougatMr1OrLater && launcherApps.hasShortcutHostPermission()

    fun register(listener: Listener) {
        if (listeners.isEmpty()) launcherApps.registerCallback(shortcutCallback)
        listeners += listener
    }

    /** The app shortcuts (dynamic, manifest and pinned) of one user; none while the launcher may not read them. */
    fun queryFor(user: UserHandle): List<ShortcutInfo> = query(LauncherApps.ShortcutQuery().setQueryFlags(ALL_SHORTCUTS), user)

    private fun query(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo> = try {
        launcherApps.getShortcuts(query, user) ?: emptyList()
    } catch (e: SecurityException) {
        emptyList()
    } catch (e: IllegalStateException) {
        emptyList()
    }

    /** The activities that create shortcuts, of one user or of every profile for null. */
    fun listFor(user: UserHandle?): List<ShortcutConfigItem> =
        (user?.let { listOf(it) } ?: userManager.userProfiles).flatMap { launcherApps.getShortcutConfigActivityList(null, it) }
            .map { ShortcutConfigItem.LauncherActivity(launcher, it) }

    fun setShortcutPinned(key: AppKey, shortcutId: String, pinned: Boolean) {
        val ids = query(LauncherApps.ShortcutQuery().setPackage(key.packageName).setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), key.user)
            .mapTo(mutableSetOf()) { it.id }
        if (pinned) ids += shortcutId else ids -= shortcutId
        launcherApps.pinShortcuts(key.packageName, ids.toList(), key.user)
    }

    fun findShortcut(packageName: String, user: UserHandle, shortcutId: String): ShortcutAppInfo? =
        query(LauncherApps.ShortcutQuery().setPackage(packageName).setShortcutIds(listOf(shortcutId)).setQueryFlags(ALL_SHORTCUTS), user)
            .firstOrNull()?.let { ShortcutAppInfo(launcher, this, it) }

    fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect, options: Bundle, user: UserHandle): Boolean = try {
        launcherApps.startShortcut(packageName, shortcutId, sourceBounds, options, user)
        true
    } catch (e: RuntimeException) {
        false
    }

    fun getShortcutConfigIntent(info: LauncherActivityInfo): IntentSender = launcherApps.getShortcutConfigActivityIntent(info)!!

    fun loadIcon(shortcut: ShortcutInfo, density: Int) = launcherApps.getShortcutIconDrawable(shortcut, density)

    companion object {
        private const val ALL_SHORTCUTS = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC or
            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST or LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
    }
}
