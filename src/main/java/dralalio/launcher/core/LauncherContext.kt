/*
 * Builds and holds every launcher-wide component from the values loaded at boot, and acts as the
 * coroutine scope they launch on (MainScope, so the Main dispatcher by default). Properties
 * initialise in declaration order, so an eager component that reads this object in its constructor
 * sees only the members declared above it. Lazy members are built on first read. Many members are
 * extra names, as getters or functions, that return the same component. Construction also starts a
 * posts refresh on the IO dispatcher, and on the main scope it starts the system event registrar
 * and creates a CheckAppsChangedTask.
 */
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
import app.core.FontManager
import app.core.ThemeHandler
import app.core.WallpaperColorManager
import dralalio.launcher.settings.AppSettings
import dralalio.launcher.icon.IconPackManager
import dralalio.launcher.notification.NotificationHistory
import dralalio.launcher.notification.NotificationSettings
import dralalio.launcher.notification.NotificationStore
import dralalio.launcher.imported.LauncherWidgetHost
import dralalio.launcher.savesystem.SaveData
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.util.LayoutMetrics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import dralalio.launcher.stream.StreamModel

/**
 * Further names for the same class.
 */
typealias DeviceConfig = LauncherContext
typealias Launcher = LauncherContext
typealias Config = LauncherContext
typealias LauncherHost = LauncherContext

/**
 * The launcher's central object: one per process, built by [BootManager] once the preferences,
 * save data and database have loaded. Each member hands out the one component that does its work.
 */
class LauncherContext(loaded: Loaded) : CoroutineScope by MainScope() {

    /**
     * Results of the boot loads, handed in all at once so that construction itself does no
     * loading.
     */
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
    /**
     * Receives this while construction is still running, so any member declared below is still
     * unset if its constructor reads it.
     */
    val launcherModel = LauncherModel(this)
    val deviceInfo = DeviceInfo(context)
    /**
     * settings, deviceProfile, getUserInfo() and settings() all return this object itself.
     */
    val settings get() = this
    /**
     * Takes database, so it has to stay below it.
     */
    val saveSystem = SaveEntry(this, database)
    val deviceChecks get() = saveSystem

    fun database() = database

    val feeds = FeedRegistry(this)
    val layout get() = feeds
    val itemModel get() = feeds
    val itemRepository get() = feeds
    fun itemLists() = feeds
    fun feedRepository() = feeds
    fun getStorage() = feeds
    val shortcutRepository get() = feeds
    /**
     * Built on first read, not during construction.
     */
    val eventLogger by lazy { EventLogger(context, sharedPreferences) }
    val deviceProfile get() = this
    /**
     * Density in dots per inch from the current display metrics, for example 480 on an xxhdpi
     * screen.
     */
    val dpi get() = context.resources.displayMetrics.densityDpi
    fun getUserInfo() = this
    val user: UserHandle get() = Process.myUserHandle()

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

    fun prefs() = sharedPreferences
    val layoutMetrics = LayoutMetrics(this)
    fun layoutMetrics() = layoutMetrics

    val themeHandler = ThemeHandler(context)
    val recreateNotifier get() = themeHandler
    val themes by lazy { WallpaperColorManager.create(this) }
    fun getWallpaperColors() = themes
    val fontManager by lazy { FontManager(context) }
    fun getFontProvider() = fontManager
    /**
     * Returns the font manager, not Android Resources; use context.resources for those.
     */
    val resources get() = fontManager
    val appSettings by lazy { AppSettings(this) }
    fun getIconSize() = appSettings.iconSize

    /**
     * Refers to users, which is declared later; this still works because a getter is evaluated
     * only when read and users is lazy.
     */
    val userManager get() = users
    val eventBus = EventBus(this)
    fun searchLauncher() = eventBus
    val sessionEvents get() = eventBus
    /**
     * Registers the package broadcast receiver on the boot context during construction.
     */
    val coreRegistry = CoreRegistry(this)
    /**
     * Needs coreRegistry above it, and shortcuts below needs both sesame and saveSystem, so these
     * three lines keep their order.
     */
    val sesame = SesameIntegrationManager(this, coreRegistry)
    val shortcutBridge get() = sesame
    val shortcuts = ShortcutManager(this, saveSystem, sesame)
    fun shortcuts() = shortcuts
    val db get() = database
    /**
     * Taken from the UserHandle's hashCode, not looked up in UserManager.
     */
    val userId get() = user.hashCode()
    /**
     * Runs on the IO dispatcher and may overlap the rest of construction, so refreshPosts must not
     * rely on members declared below.
     */
    val streamModel = StreamModel(this).also { m -> launch(Dispatchers.IO) { m.refreshPosts() } }
    private val launcherListeners = ArrayList<LauncherListener>()
    fun addListener(listener: LauncherListener) = launcherListeners.add(listener)
    /**
     * Reads the application's debuggable flag each time it is called.
     */
    val detailedLogging get() = LauncherApplication.isDebugBuild()
    val systemEvents by lazy { app.core.SystemEventRegistrar(this, glanceController()) }
    /**
     * launch dispatches on Main instead of running inline, so this body runs later; reading
     * systemEvents there creates it and, through glanceController(), the glance controller.
     */
    init { launch { systemEvents.start(); app.core.CheckAppsChangedTask(this@LauncherContext, saveSystem) } }
    val adapterFactory by lazy { app.core.ScreenSwitcher(this) }
    val screenHost get() = adapterFactory
    fun getScreen() = adapterFactory
    val touchCallback get() = adapterFactory
    private val searchState = dralalio.launcher.ui.SearchState()
    fun searchState() = searchState
    private val searchBar = dralalio.launcher.ui.SearchBar()
    fun searchBar() = searchBar
    private val windowFocusState = dralalio.launcher.ui.WindowFocusState()
    fun windowFocusState() = windowFocusState
    private val theme by lazy { dralalio.launcher.ui.HomeTheme(this) }
    fun theme() = theme
    val scrollManager = dralalio.launcher.scrollbar.ScrollbarState()
    fun scrollbarState() = scrollManager
    private val homeSearchTrigger by lazy { app.core.HomeSearchTrigger(this) }
    fun homeSearchTrigger() = homeSearchTrigger
    private val playbackHolder = app.core.PlaybackHolder()
    fun playbackHolder() = playbackHolder
    fun rootView() = playbackHolder
    fun homeScreen() = adapterFactory
    fun searchCallbacks() = adapterFactory
    val dragController get() = adapterFactory
    /**
     * Goes through the screen switcher's layout on every call; the switcher is created on first
     * use.
     */
    fun widgetController() = adapterFactory.getLayout().getWidgetController()
    /**
     * Scrolls the screen switcher to position 0 and does not touch scrollManager.
     */
    fun resetScrollbar() = adapterFactory.scrollToPosition(0)
    fun scrollbarHandle() = scrollManager
    fun searchSession() = searchBar
    val iconController get() = theme
    val homeListeners = app.core.HomeListeners(this)
    fun homeListeners() = homeListeners
    fun preferences() = sharedPreferences
    fun analytics() = eventLogger
    val googleFitHelper = dralalio.launcher.util.GoogleFitHelper(this)
    private val statusBarActions = app.core.StatusBarActions()
    fun getActionHandler() = statusBarActions
    fun ensureInitialized() = dralalio.launcher.util.ViewUtils.setResources(context.resources)
    fun deviceName(): String = android.os.Build.MODEL
    val demoSettings = dralalio.launcher.ui.DebugSettings(this)
    fun debugSettings() = demoSettings
    /**
     * Looked up on first read; userManager above forwards here.
     */
    val users: UserManager by lazy { context.getSystemService(UserManager::class.java) }
    fun context() = context
    fun settings() = this
    val notificationAccess by lazy { NotificationSettings(this) }
    fun notificationAccess() = notificationAccess
    val notificationSettings get() = notificationAccess
    val notificationListener get() = notificationAccess
    fun notificationDots() = notificationAccess
    val notificationStore by lazy { NotificationStore(this) }
    fun notificationStore() = notificationStore
    val notificationManager get() = notificationStore
    fun notificationTarget() = notificationStore
    fun notifications() = notificationStore
    val notificationHistory = NotificationHistory()
    fun notificationHistory() = notificationHistory
    /**
     * Both this and mediaController() return the notification store's media session, fetched on
     * every call.
     */
    fun itemMapper() = notificationStore.mediaSession()
    fun mediaController() = notificationStore.mediaSession()
    val glanceController by lazy { app.core.GlanceController(this) }
    fun glanceController() = glanceController
    /**
     * The first locale of the current configuration, read on each call so it follows locale
     * changes.
     */
    val locale: java.util.Locale get() = context.resources.configuration.locales[0]
    val dialogHelper by lazy { app.core.DialogHelper(this) }
    val mediaViewModel by lazy { app.core.MediaViewModel(this) }
    val locationSettings get() = glanceController

    val widgetHost = LauncherWidgetHost(this)
    val widgets get() = widgetHost
    val appWidgetHost get() = widgetHost
    val widgetOptions get() = widgetHost
    val widgetComponents get() = widgetHost
    /**
     * The live DisplayMetrics; preview tiles multiply widget sizes in dp by its density to get
     * pixels.
     */
    val displayInfo get() = context.resources.displayMetrics
    fun widgets() = widgetHost
    val homePadding by lazy { app.core.HomePadding(this) }
    fun getContainer() = homePadding
    /**
     * Width of the scrollbar handle in pixels, read from resources on each call.
     */
    val gutterPx get() = context.resources.getDimensionPixelSize(dralalio.launcher.R.dimen.scrollbar_handle_width)
    val registry = app.core.ScreenRegistry()
    val state = dralalio.launcher.util.LauncherState(null)
    /**
     * True when the preference has never been set.
     */
    val useTransliteration get() = sharedPreferences.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)
    fun iconSettings() = iconPackManager
    val appRepository = app.core.InstalledApps(this)
    val feedRegistry get() = appRepository
    val appIndex get() = appRepository
    val launcherApps: android.content.pm.LauncherApps by lazy { context.getSystemService(android.content.pm.LauncherApps::class.java) }
    /** The home activity, set when it is created. */
    lateinit var homeActivity: dralalio.launcher.ui.HomeActivity
    val actionsManager by lazy { app.core.ActionsManager(this) }
    fun actionsManager() = actionsManager
    val itemWrapper get() = appRepository
    val usageStats get() = appRepository
    /**
     * A concurrent map, so section positions can be read and written from more than one thread.
     */
    val sectionIndex = java.util.concurrent.ConcurrentHashMap<dralalio.launcher.scrollbar.ScrollbarHolder, Int>()
    val activeState = app.core.ActiveState()
    /**
     * Keyed by provider, whose equals and hashCode use only its class and package name, so a new
     * provider for the same pack finds the cached lists; it holds up to 4 entries and evicts the
     * least recently used.
     */
    val iconPackCache = android.util.LruCache<dralalio.launcher.icon.BaseIconProvider, List<dralalio.launcher.icon.CustomIconPack>>(4)
}
