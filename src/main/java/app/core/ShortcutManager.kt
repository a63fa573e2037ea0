/*
 * Keeps the launcher's shortcut data in step with the store, the database and the Sesame
 * integration. On construction it registers with the event bus and the store, then waits for the
 * store to be ready. It runs a one-time initialization that either migrates shortcuts or
 * bulk-loads them into the database, and it records success in SharedPreferences. Pinning,
 * unpinning and adding shortcuts do their database work on the IO dispatcher, collect the changes
 * in an ItemChangeBatch and flush it afterwards. Configuration activities are started with request
 * code 5402, and onActivityResult consumes only that code, either as an Oreo pin request or as a
 * legacy shortcut intent.
 */
package app.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.LauncherApps
import android.graphics.Rect
import android.os.Bundle
import android.os.Process
import android.os.UserHandle
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.savesystem.ShortcutEntityFactory
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.sesame.SesameActionItem
import dralalio.launcher.sesame.SesameIntegrationManager
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.AppKeyUser
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.PackageUtils
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.ShortcutsChange
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.logError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class ShortcutManager(
    private val launcher: Launcher,
    private val store: SaveEntry,
    private val sesameHelper: SesameIntegrationManager
) : EventBus.SearchCallback, SaveEntry.Listener {

    private val prefs: SharedPreferences = launcher.prefs
    /**
     * Guards initializeShortcuts so that it does its work at most once per instance. It becomes
     * true only after the store has loaded, and resetShortcutInit sets it back to false.
     */
    private var initialized = false

    /**
     * The order matters: the event observer and the store listener are in place before refresh
     * starts the first initialization attempt. Each CONFIGURE_SHORTCUT event is routed to
     * startShortcutConfig on the home activity.
     */
    init {
        launcher.eventBus.register(this)
        launcher.eventBus.events.observeForever { (event, item) ->
            if (event == LauncherAction.CONFIGURE_SHORTCUT) startShortcutConfig(launcher.homeActivity, item as ShortcutConfigItem)
        }
        store.register(this)
        refresh()
    }

    /**
     * Only a true argument writes anything, so a failed load leaves the flag unset and a later
     * initialization loads again. The key is chosen by SDK version in the same way that
     * initializeShortcuts reads it.
     */
    private fun saveInitializedFlag(init: Boolean) {
        if (init) {
            val key = if (SdkVersions.isNougatMr1OrLater) {
                K_NSHORTCUTS_INITIALIZED
            } else {
                K_BPAPP_SHORTCUTS_INITIALIZED
            }
            val editor = prefs.edit()
            editor.putBoolean(key, true)
            editor.apply()
        }
    }

    /**
     * If the store is not loaded, this does nothing and initialized stays false, so a later
     * onTrigger or refresh can retry. On N MR1 and later, a flag that is already set leads to
     * migration rather than a full load. Below N MR1, a set flag means there is nothing to do.
     * initialized becomes true before the asynchronous load has finished.
     */
    private fun initializeShortcuts() {
        if (!initialized && store.isLoaded) {
            if (SdkVersions.isNougatMr1OrLater) {
                if (prefs.getBoolean(K_NSHORTCUTS_INITIALIZED, false)) {
                    // The worker is constructed with this manager and the store, and its instance
                    // is not kept here.
                    ShortcutMigrationWorker(launcher, this, store)
                } else {
                    loadAllShortcuts()
                }
            } else {
                if (!prefs.getBoolean(K_BPAPP_SHORTCUTS_INITIALIZED, false)) {
                    loadAllShortcuts()
                }
            }
            initialized = true
        }
    }

    /**
     * First moves every existing TYPE_DEEP id from the secondary-id table into shortcut refs and
     * deletes those ids. Then it queries shortcuts per user profile (N MR1 and later) or through
     * ShortcutQuery, converts them to entities and inserts them all. Either failure logs the error
     * and leaves success false.
     */
    private fun loadAllShortcuts() {
        launcher.launch {
            var success = false

            withContext(Dispatchers.IO) {
                val dao = launcher.database().secondaryIdDao()
                try {
                    val ids = dao.getIdsByType(ShortcutEntityFactory.TYPE_DEEP)
                    if (ids.isNotEmpty()) {
                        launcher.database().shortcutDao()
                            .insertRefs(ids.map { FeedItemRef(it, 2) })
                        dao.deleteByIdList(ids)
                    }
                } catch (ex: Exception) {
                    ErrorLogger.logException(ex)
                    // Returning from withContext here skips the insert step, and the flag is not
                    // saved.
                    return@withContext
                }

                val results = if (SdkVersions.isNougatMr1OrLater) {
                    // Each user profile is queried separately and the results are flattened into
                    // one list.
                    launcher.userManager.userProfiles.flatMap { store.queryFor(it) }
                } else {
                    ShortcutQuery.load(launcher)
                }

                val iconLoader = ShortcutIconLoader(launcher)
                val savedEntries = results.map { ShortcutEntityFactory.create(launcher, iconLoader, it, false) }

                try {
                    dao.insertAll(savedEntries)
                } catch (ex: Exception) {
                    ErrorLogger.logException(ex)
                    return@withContext
                }

                success = true
            }

            // This runs after the IO block has returned, so the preference write happens on the
            // launcher's context.
            saveInitializedFlag(success)
        }
    }

    private fun pinItemInternal(target: ShortcutTarget) {
        changeShortcutPinnedState(target, true)
    }

    /**
     * Dispatches on the item's runtime type. A SesameShortcutItem pins with its first action, and
     * first() throws if the shortcut has no actions. Any type that is not listed throws
     * SwitchCaseException.
     */
    fun onItemAction(item: ItemInfo) {
        when (item) {
            is SesameShortcutItem -> pinSesameShortcut(item.shortcut, item.shortcut.actions.first())
            is SesameActionItem -> pinSesameShortcut(item.shortcut, item.action)
            is ShortcutConfigItem -> launcher.eventBus.post(LauncherAction.CONFIGURE_SHORTCUT, item)
            is ShortcutTarget -> pinItemInternal(item)
            else -> throw SwitchCaseException(item.toString())
        }
    }

    /**
     * The id is ignored. Each trigger just retries initialization, which is a no-op once it has
     * run or while the store is still loading.
     */
    override fun onTrigger(id: Long) = initializeShortcuts()

    override fun onCancel() {}

    /** At start: initializes once the store has loaded. */
    fun refresh() = launcher.launch { store.awaitReady(); initializeShortcuts() }

    /**
     * Deep shortcuts on N MR1 and later go straight to the store. Everything else is edited
     * through the DAO on IO. Pinning marks the entity as pinned and records it as added. Unpinning
     * removes the feed ref, inserts a shortcut ref of type 1, clears the pinned mark and records
     * the removal. An exception is reported, and the batch is still flushed without that change.
     */
    private fun changeShortcutPinnedState(target: ShortcutTarget, pinned: Boolean) {
        launcher.launch {
            // Deep shortcuts on N MR1+ are pinned through the system; the rest live in the database
            if (target.type == ShortcutEntityFactory.TYPE_DEEP && SdkVersions.isNougatMr1OrLater) {
                withContext(Dispatchers.IO) {
                    store.setShortcutPinned(target.key, target.shortcutId, pinned)
                }
            } else {
                val batch = withContext(Dispatchers.IO) {
                    val batch = ItemChangeBatch(launcher)
                    val dao = launcher.database().secondaryIdDao()
                    try {
                        if (pinned) {
                            // If the entity row is missing, the empty batch is returned, so the
                            // flush has nothing to apply.
                            val entity = dao.getById(target.ref.itemId) ?: return@withContext batch

                            ShortcutEntityFactory.setPinned(entity, pinned)
                            dao.update(entity)

                            batch.addAdded(target)
                        } else {
                            val ref = target.ref
                            val database = launcher.database()
                            database.feedItemRefDao().remove(ref.itemId, ref.itemType)
                            database.shortcutDao().insertRef(ref.id, 1)

                            dao.getById(ref.itemId)?.let { ShortcutEntityFactory.setPinned(it, false); dao.update(it) }

                            batch.addRemoved(ref)
                        }
                    } catch (ex: Exception) {
                        ErrorLogger.reportException(ex)
                    }

                    batch
                }

                // The flush happens back on the launcher's context, after the IO work has
                // finished.
                batch.flush()
            }
        }
    }

    /**
     * When Sesame is active, shortcuts are enabled and the user is unlocked, the result is the
     * saved shortcuts for the component followed by Sesame's recent shortcuts. Otherwise it is
     * every row for the component. When shortcuts are enabled and a feed exists, the feed's
     * parents come first. For example, 2 saved rows, 3 Sesame items and 1 parent give 6 items,
     * with the parent at the front.
     */
    private fun getShortcutsFor(item: AppItem, shortcutsEnabled: Boolean): List<ItemInfo> {
        val key = item.componentKey
        // Rows are matched by the user's serial number, not by the UserHandle itself.
        val userSerial = launcher.userManager.getSerialNumberForUser(key.user)
        val database = launcher.database()
        val shortcuts: List<ItemInfo> = if (sesameHelper.isIntegrationActive() && shortcutsEnabled &&
            launcher.userManager.isUserUnlocked(key.user)
        ) {
            val savedShortcuts: List<ItemInfo> = try {
                database.secondaryIdDao()
                    .getShortcutsByComponent(key.packageName, key.className, userSerial)
                    .map { ShortcutTarget(launcher, it) }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
                emptyList()
            }

            // The index passed to each SesameShortcutItem is its position in Sesame's recent list.
            val sesameShortcuts = sesameHelper.getRecentComponentShortcuts(ComponentName(key.packageName, key.className)).mapIndexed { i, s ->
                SesameShortcutItem(launcher, s, i)
            }

            if (savedShortcuts.isNotEmpty()) {
                savedShortcuts + sesameShortcuts
            } else {
                sesameShortcuts
            }
        } else {
            try {
                database.secondaryIdDao()
                    .getAllByComponent(key.packageName, key.className, userSerial)
                    .map { ShortcutTarget(launcher, it) }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
                emptyList()
            }
        }

        if (!shortcutsEnabled) {
            return shortcuts
        }

        val feed = launcher.shortcutRepository.findFeed(item) ?: return shortcuts
        return feed.parentFeeds() + shortcuts
    }

    /**
     * store.isEnabled is read once per call. Feed parents are returned only while shortcuts are
     * enabled. Sesame items return their other actions whether or not shortcuts are enabled. Any
     * other item type yields an empty list.
     */
    fun getItemsFor(item: ItemInfo): List<ItemInfo> {
        val shortcutsEnabled = store.isEnabled()
        return when (item) {
            is AppItem -> getShortcutsFor(item, shortcutsEnabled)
            is ShortcutTarget -> {
                if (shortcutsEnabled) {
                    launcher.shortcutRepository.findFeed(item)?.parentFeeds() ?: emptyList()
                } else {
                    emptyList()
                }
            }
            is SesameShortcutItem -> {
                item.getOtherActions().map {
                    SesameActionItem(launcher, item.shortcut, it)
                }
            }
            else -> emptyList()
        }
    }

    fun onItemAction(intent: Intent) {
        sesameHelper.launchIntent(intent)
    }

    /**
     * The store's recents always come first. With Sesame active, they are followed by Sesame's
     * recents and then by database shortcuts for users other than the current process user.
     * Without Sesame, they are followed by dynamic shortcuts from the database, but only once the
     * store has loaded. Database failures become empty lists.
     */
    fun getAllShortcuts(): List<ItemInfo> {
        val recents = store.listFor(null)
        return if (sesameHelper.isIntegrationActive()) {
            val sesameRecentItems = sesameHelper.getRecentShortcuts().mapIndexed { i, shortcut ->
                SesameShortcutItem(launcher, shortcut, i)
            }

            val databaseItems: List<ShortcutTarget> = try {
                launcher.database().secondaryIdDao().getShortcutsExcludingUser(launcher.userManager.getSerialNumberForUser(Process.myUserHandle())).map {
                    ShortcutTarget(launcher, it)
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ex)
                emptyList()
            }

            recents + sesameRecentItems + databaseItems
        } else {
            val databaseItems: List<ShortcutTarget> = if (store.isLoaded) {
                try {
                    launcher.database().secondaryIdDao().getDynamicShortcuts().map {
                        ShortcutTarget(launcher, it)
                    }
                } catch (ex: Exception) {
                    ErrorLogger.logException(ex)
                    emptyList()
                }
            } else {
                emptyList()
            }

            recents + databaseItems
        }
    }

    /**
     * Clears both flags, so on N MR1 and later the next initialization does a full load rather
     * than a migration. If the store is not loaded yet, the retry waits for the next trigger.
     */
    fun resetShortcutInit() {
        val editor = prefs.edit()
        editor.putBoolean(K_NSHORTCUTS_INITIALIZED, false)
        editor.putBoolean(K_BPAPP_SHORTCUTS_INITIALIZED, false)
        editor.apply()
        initialized = false
        initializeShortcuts()
    }

    fun onResume() {}

    /**
     * The generic unavailable message is used when flags is non-zero, when bit 0x20 of typeFlag is
     * set, or below N MR1. For example, a typeFlag of 0x21 masks to 0x20, which is 32, so the
     * generic message is shown. If the launcher is not the default, a long message names the app.
     * Otherwise the shortcut's summary is looked up off the main thread and shown.
     */
    fun showShortcutErrorMessage(target: ShortcutTarget) {
        val context = launcher.context
        if (target.flags != 0 || (target.typeFlag and 0x20) == 32 ||
            !SdkVersions.isNougatMr1OrLater) {
            ErrorLogger.showToast(context, R.string.error_shortcut_not_available)
        } else if (!PackageUtils.isDefaultLauncher(context)) {
            Toast.makeText(context, context.getString(
                R.string.error_shortcut_not_default,
                context.getString(R.string.app_name_untranslated)), Toast.LENGTH_LONG).show()
        } else {
            // The key and id are read before the coroutine starts, so the lookup uses the target's
            // values at the time of the call.
            val key = target.key
            val shortcutId = target.shortcutId
            launcher.launch {
                val label = withContext(Dispatchers.Default) {
                    store.findShortcut(
                        key.packageName, key.user, shortcutId
                    )?.getSummary()
                }
                // A null or empty disabled message falls back to the generic string.
                val message = if (!label.isNullOrEmpty()) {
                    label
                } else {
                    context.getString(R.string.shortcut_not_available)
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Delegates to the store and passes its success result straight through.
     */
    fun startShortcut(
        packageName: String, shortcutId: String, sourceBounds: Rect,
        startActivityOptions: Bundle, userHandle: UserHandle
    ): Boolean = store.startShortcut(packageName, shortcutId, sourceBounds, startActivityOptions, userHandle)

    fun getIntentFor(key: NotificationKey): Intent? = sesameHelper.getAppConfigIntent(key)

    fun unpinItem(target: ShortcutTarget) {
        changeShortcutPinnedState(target, false)
    }

    /**
     * On Oreo and later, launcher activities of another user profile are configured through an
     * IntentSender supplied by the store. All other items get a CREATE_SHORTCUT intent aimed at
     * their component. Both paths use 5402, the code that onActivityResult accepts. A
     * SecurityException is only logged, with no message to the user.
     */
    fun startShortcutConfig(activity: Activity, item: ShortcutConfigItem) {
        if (SdkVersions.isOreoOrLater && item.key.user != Process.myUserHandle() &&
            item is ShortcutConfigItem.LauncherActivity
        ) {
            val sender = store.getShortcutConfigIntent(item.activityInfo)
            try {
                activity.startIntentSenderForResult(sender, 5402, null, 0, 0, 0)
            } catch (ex: IntentSender.SendIntentException) {
                ErrorLogger.showActivityNotFound(activity)
            }
            // This return keeps the other-profile path from also sending the CREATE_SHORTCUT
            // intent.
            return
        }

        val intent = Intent("android.intent.action.CREATE_SHORTCUT")
            .setComponent(item.appKey.componentName)
        try {
            activity.startActivityForResult(intent, 5402)
        } catch (ex: ActivityNotFoundException) {
            ErrorLogger.showActivityNotFound(activity)
        } catch (ex: SecurityException) {
            ex.logError()
        }
    }

    /**
     * FeedItemLoader turns the change into a batch on IO, and the batch is flushed afterwards on
     * the launcher's context.
     */
    override fun onShortcutsChanged(change: ShortcutsChange<AppKeyUser>) {
        launcher.launch {
            val batch = withContext(Dispatchers.IO) {
                val loader = FeedItemLoader(launcher, store, change)
                loader.load()
            }

            batch.flush()
        }
    }

    /**
     * If the nested shortcut intent fails PackageUtils.isInvalid, an empty batch is returned.
     * Otherwise an entity built from the outer intent is pinned and inserted. Its id is then read
     * back by timestamp before it is added as a target.
     */
    fun createAndPinLegacyShortcut(intent: Intent) {
        launcher.launch {
            val batch = withContext(Dispatchers.IO) {
                val batch = ItemChangeBatch(launcher)
                val shortcutIntent =
                    intent.getParcelableExtra<Intent>("android.intent.extra.shortcut.INTENT")
                if (PackageUtils.isInvalid(shortcutIntent)) return@withContext batch
                val dao = launcher.database().secondaryIdDao()
                try {
                    val entity = ShortcutEntityFactory.create(
                        launcher, ShortcutIconLoader(launcher), intent
                    )

                    ShortcutEntityFactory.setPinned(entity, true)
                    dao.insert(entity)

                    // A missing id raises IllegalStateException. It is caught and reported below,
                    // so no target is added to the batch.
                    val id = dao.findIdByTimeStamp(entity.timeStamp) ?: error("id is null")
                    entity.id = id
                    batch.addAdded(ShortcutTarget(launcher, entity))
                } catch (ex: Exception) {
                    ErrorLogger.reportException(ex)
                }

                batch
            }

            batch.flush()
        }
    }

    /**
     * Returns false for other request codes so that the caller can handle them. Code 5402 always
     * returns true, even when the result is cancelled or empty.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int,
                         data: Intent?): Boolean
    {
        if (requestCode != 5402) {
            return false
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (SdkVersions.isOreoOrLater) {
                // A pin request is handled entirely here: it is accepted if it is a valid shortcut
                // request, and otherwise it is logged. Returning early skips the legacy path.
                // Without a pin request, the data is treated as a legacy shortcut intent.
                val pinRequest = PackageUtils.getPinItemRequest(data)
                if (pinRequest != null) {
                    if (pinRequest.requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT
                        && pinRequest.isValid) {
                        if (!pinRequest.accept()) {
                            ErrorLogger.showUnknownError(launcher.context)
                        }
                    } else {
                        IllegalArgumentException("Pin item request invalid. Type: " +
                                "${pinRequest.requestType}, isValid: ${pinRequest.isValid}")
                            .logError()
                    }

                    return true
                }
            }

            createAndPinLegacyShortcut(data)
        }

        return true
    }

    /**
     * Delegates to the Sesame integration and does not touch the database.
     */
    fun handleSesameShortcut(shortcut: SesameShortcut) {
        sesameHelper.runShortcutAction(shortcut)
    }

    /**
     * If Sesame supplies shortcut info, an already pinned shortcut is logged and skipped.
     * Otherwise the matching dynamic row is pinned through the regular pin path. If there is no
     * info, a new pinned entity is built from the Sesame shortcut, the optional appKey and the
     * action, inserted, and its id is read back by package and timestamp.
     */
    fun pinSesameShortcut(shortcut: SesameShortcut, action: ShortcutAction,
                          appKey: AppKey? = null) {
        val shortcutInfo = sesameHelper.createShortcut(store, shortcut)
        if (shortcutInfo != null) {
            if (shortcutInfo.isPinned()) {
                RuntimeException("Shortcut is already pinned").logError()
                return
            }

            launcher.launch {
                val target = withContext(Dispatchers.IO) {
                    launcher.database()
                        .secondaryIdDao()
                        .getDynamicByShortcutId(shortcutInfo.getCategory(), shortcutInfo.getPackageName(), shortcutInfo.getFirstInstallTime())
                        ?.let { ShortcutTarget(launcher, it) }
                }
                if (target != null) {
                    // pinItemInternal starts its own coroutine, so the pin finishes after this one
                    // returns.
                    pinItemInternal(target)
                }
            }
        } else {
            launcher.launch {
                val batch = withContext(Dispatchers.IO) {
                    val dao = launcher.database().secondaryIdDao()
                    val batch = ItemChangeBatch(launcher)
                    try {
                        val entity = ShortcutEntityFactory.create(
                            launcher, ShortcutIconLoader(launcher), shortcut, appKey, action
                        )

                        ShortcutEntityFactory.setPinned(entity, true)
                        dao.insert(entity)

                        val id = dao.getIdByPackageAndTimeStamp(entity.packageName, entity.timeStamp) ?: error("id is null")
                        entity.id = id
                        batch.addAdded(ShortcutTarget(launcher, entity))
                    } catch (ex: Exception) {
                        ErrorLogger.reportException(ex)
                    }

                    batch
                }

                batch.flush()
            }
        }
    }

    fun getLauncher(): Launcher = launcher

    companion object {
        /**
         * Preference keys for the two initialization flags. Which one is written depends on the
         * SDK version, while resetShortcutInit clears both.
         */
        private const val K_NSHORTCUTS_INITIALIZED = "dralalio.launcher.key.N_SHORTCUTS_INITIALIZED"
        private const val K_BPAPP_SHORTCUTS_INITIALIZED = "dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED"
    }
}
