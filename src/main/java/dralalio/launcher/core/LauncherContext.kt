package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import app.core.EventBus
import app.core.ShortcutManager
import dralalio.launcher.sesame.SesameIntegrationManager
import app.core.EventLogger
import app.core.FeedRegistry
import app.core.LauncherModel
import app.core.PurchaseModel
import dralalio.launcher.icon.IconPackManager
import dralalio.launcher.savesystem.SaveData
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.util.LayoutMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

typealias DeviceConfig = LauncherContext
typealias Launcher = LauncherContext
typealias Config = LauncherContext
typealias LauncherHost = LauncherContext

/**
 * The launcher's central object: one per process, built by [BootManager] once the preferences,
 * save data and database have loaded. Each member hands out the one component that does its work.
 */
class LauncherContext(loaded: Loaded) : CoroutineScope by MainScope() {

    class Loaded(
        val context: Context,
        val sharedPreferences: SharedPreferences,
        val saveData: SaveData,
        val db: PreQueriedDb
    )

    val context: Context = loaded.context
    val appContext get() = context
    val sharedPreferences = loaded.sharedPreferences
    val preferences get() = sharedPreferences
    val prefs get() = sharedPreferences
    val saveData = loaded.saveData
    val database = loaded.db.database
    val launcherModel = LauncherModel(this)
    val deviceInfo = DeviceInfo(context)
    val settings get() = this
    val saveSystem = SaveEntry(this, database)
    val deviceChecks get() = saveSystem

    fun database() = database

    // --- model ---
    val feeds = FeedRegistry(this)
    val layout get() = feeds
    val itemModel get() = feeds
    val itemRepository get() = feeds
    fun itemLists() = feeds
    fun feedRepository() = feeds
    fun getStorage() = feeds
    val eventLogger by lazy { EventLogger(context, sharedPreferences) }
    val deviceProfile get() = this
    val dpi get() = context.resources.displayMetrics.densityDpi
    fun getUserInfo() = this
    val user: UserHandle get() = Process.myUserHandle()

    // --- purchase ---
    val purchaseModel = PurchaseModel(this)
    fun purchaseModel() = purchaseModel
    fun pref() = sharedPreferences
    fun purchaseState() = purchaseModel.state
    fun getBilling() = purchaseModel
    val purchaseTracker get() = purchaseModel
    val purchaseStore get() = purchaseModel
    val iconPackManager by lazy { IconPackManager(this) }
    val iconPacks get() = iconPackManager
    val iconPackSettings get() = iconPackManager
    val iconPackPicker get() = iconPackManager
    val iconManager get() = iconPackManager

    // --- homeui ---
    fun prefs() = sharedPreferences
    val layoutMetrics = LayoutMetrics(this)
    fun layoutMetrics() = layoutMetrics

    // --- shortcuts ---
    val userManager: UserManager = context.getSystemService(UserManager::class.java)
    val eventBus = EventBus(this)
    fun searchLauncher() = eventBus
    val coreRegistry = CoreRegistry(this)
    val sesame = SesameIntegrationManager(this, coreRegistry)
    val shortcutBridge get() = sesame
    val shortcuts = ShortcutManager(this, saveSystem, sesame)
    fun shortcuts() = shortcuts
}
