/*
 * Connects the launcher to Sesame through SesameBridge, based on three conditions: the edge app is
 * installed, the app is purchased, and a saved flag records that the permission prompt was seen.
 * The edge-app observer, purchase-state changes and a successful integration toggle all go through
 * refreshFrontendState, which connects or disconnects the bridge only when the wanted state
 * changes. Readiness needs both frontendInitialized, set when a connection is requested, and
 * sdkConnected, set by the bridge callbacks. Queries return null or empty lists until ready, and
 * every prompt-state change posts an UpdateInfo event on the host's event bus.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.os.Process
import app.core.AppInfo
import app.core.ErrorLogger
import app.core.PurchaseModel
import app.core.SesameBridge
import app.core.ShortcutAppInfo
import app.core.UpdateInfo
import dralalio.launcher.core.CoreRegistry
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.SaveEntry
import dralalio.launcher.util.BrowserLauncher
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.SdkVersions
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference
import ninja.sesame.lib.bridge.v1.IntegrationOnComplete
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

class SesameIntegrationManager(
    private val host: Launcher,
    coreRegistry: CoreRegistry) : SesameInitOnComplete, PurchaseModel.PurchaseStateListener {

    companion object {
        private const val PREF_PERMISSION_PROMPT_SEEN = "dralalio.launcher.key.SESAME_PERMISSION_SEEN"
        private const val PREF_PRO_PROMOTION_DISMISSED = "dralalio.launcher.key.SESAME_PROMOTION_DISMISSED"
    }

    /**
     * Reads host.preferences on every access instead of caching it.
     */
    private val prefs: SharedPreferences
        get() = host.preferences


    /**
     * apply() writes in the background, but the new value is already visible to isPermissionSeen
     * when this returns.
     */
    private fun savePermissionSeen(state: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(PREF_PERMISSION_PROMPT_SEEN, state)
        editor.apply()
    }

    /**
     * Defaults to false, so on a fresh install refreshFrontendState will not connect until the
     * prompt is marked seen.
     */
    private fun isPermissionSeen(): Boolean = prefs.getBoolean(PREF_PERMISSION_PROMPT_SEEN, false)



    private fun showSesamePermissionPrompt() {
        host.eventBus.post(UpdateInfo.UPDATE_INFO_HSI_SESAME_PERMISSION_PROMPT)
    }

    private fun isSupported(): Boolean = edgeObserver.isInstalled


    /**
     * Both callbacks recompute the connection and re-post both prompt events, so listeners see the
     * install or removal right away.
     */
    private val edgeObserver = object : CoreRegistry.EdgeAppObserver("ninja.sesame.app.edge") {
        override fun onAppAvailable() {
            super.onAppAvailable()
            refreshFrontendState()
            showSesameProPromotion()
            showSesamePermissionPrompt()
        }

        override fun onAppUnavailable() {
            // Reset the persisted prompt state.

            super.onAppUnavailable()
            // After removal both flags go back to false. If the app is reinstalled, the permission
            // must be seen again before the bridge reconnects.
            if (isPermissionSeen()) savePermissionSeen(false)
            if (isPromotionDismissed()) savePromotionDismissed(false)

            refreshFrontendState()
            showSesameProPromotion()
            showSesamePermissionPrompt()
        }
    }

    private var frontendInitialized = false
    private var sdkConnected = false

    /**
     * Property initializers and init blocks run in declaration order, so edgeObserver is already
     * built when it is registered here.
     */
    init {
        host.purchaseModel.addStateListener(this)
        coreRegistry.register(edgeObserver)
    }

    private fun showSesameProPromotion() {
        host.eventBus.post(UpdateInfo.UPDATE_INFO_HSI_SESAME_PRO_PROMOTION)
    }

    private fun isPromotionDismissed(): Boolean = prefs.getBoolean(PREF_PRO_PROMOTION_DISMISSED, false)

    private fun savePromotionDismissed(state: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(PREF_PRO_PROMOTION_DISMISSED, state)
        editor.apply()
    }

    /**
     * frontendInitialized records the request, not the result. Disconnecting does not clear
     * sdkConnected, but isSesameReady still turns false because frontendInitialized is cleared.
     * With the feature flag off nothing changes at all.
     */
    private fun updateFrontendConnection(desiredState: Boolean) {
        if (!FeatureFlags.isSesameEnabled()) return
        if (desiredState == frontendInitialized) return
        frontendInitialized = desiredState
        if (desiredState) {
            SesameBridge.connect(host.context, this)
        }
        else {
            SesameBridge.disconnect(host.context)
        }
    }

    // True if the Sesame frontend is initialized and connected, and the app is in a purchased state.
    private fun isSesameReady(): Boolean = frontendInitialized && sdkConnected && host.purchaseModel.purchaseState.isPurchased

    // Get Sesame's app config intent for the app identified by the key, if the key's profile is allowed.
    fun getAppConfigIntent(key: NotificationKey): Intent? {
        if (!isSesameReady()) return null
        // The let yields null for a null user, and "!= true" treats that like a profile not in the
        // list, so both return null.
        if (key.user?.let { host.userManager.userProfiles.contains(it) } != true) return null
        return SesameBridge.openSettingsIntent(key.packageName)
    }

    fun createShortcut(entry: SaveEntry, shortcut: SesameShortcut): AppInfo? {
        // Does not check isSesameReady. It only needs API level Nougat MR1 and a match from
        // findShortcutInfo.
        if (!SdkVersions.isNougatMr1OrLater) return null
        val shortcutInfo = SesameBridge.findShortcutInfo(host.context, shortcut)
        if (shortcutInfo != null) return ShortcutAppInfo(host, entry, shortcutInfo)
        return null
    }

    fun getRecentAppShortcuts(): List<SesameShortcut> {
        if (!isSesameReady()) return emptyList()

        val excludeAlphabetful = true
        val maxReasonableQty = 512

        // Capped at 512 results, against 8 for the component lookup below.
        return SesameBridge.listPackageShortcuts(null, excludeAlphabetful, maxReasonableQty)
    }

    fun getRecentComponentShortcuts(componentName: ComponentName): List<SesameShortcut> {

        if (!isSesameReady()) return emptyList()

        val excludeAlphabetful = true
        val maxReasonableQty = 8

        return SesameBridge.listActivityShortcuts(
            componentName,
            excludeAlphabetful,
            maxReasonableQty)
    }

    fun searchApps(query: String, onComplete: SuggestOnComplete): SearchResults? {

        // onComplete is passed straight to the bridge. When not ready it is never handed over, and
        // null is returned.
        if (!isSesameReady()) return null

        val prefixModeIndex = 0
        val tagOne = true
        val maxReasonableQty = 8
        val fetchOptions = 4
        return SesameBridge.search(query, prefixModeIndex, maxReasonableQty, tagOne, onComplete, fetchOptions)
    }

    fun launchIntent(intent: Intent) {
        if (!isSesameReady()) return
        val context = host.context
        // The intent is modified in place before it is started. When not ready the call does
        // nothing.
        SesameBridge.attachPackageAuth(context, intent)
        context.startActivity(intent)
    }

    /**
     * A purchase or refund re-evaluates both prompts and may connect or disconnect the bridge.
     */
    override fun onStateChanged(purchaseState: PurchaseModel.PurchaseState) {
        showSesamePermissionPrompt()
        showSesameProPromotion()
        refreshFrontendState()
    }

    override fun onConnect() {
        sdkConnected = true
    }

    override fun onDisconnect() {
        sdkConnected = false
    }

    fun runShortcutAction(shortcut: SesameShortcut) {
        if (!isSesameReady()) return
        // Only the first action is launched. A false result shows the generic error.
        if (!SesameBridge.launchShortcut(host.context, shortcut.actions.first())) {
            ErrorLogger.showUnknownError(host.context)
        }
    }

    /**
     * When unsupported or unpurchased, it returns the opposite of enabled: a request to enable
     * gives false and one to disable gives true. A request that already matches gives true, and
     * one that starts an asynchronous change gives false.
     */
    fun setIntegrationEnabled(enabled: Boolean, preference: WeakReference<TwoStatePreference>?): Boolean {

        // Sesame is not installed or the app is not purchased: open the help page instead
        if (!isSupported() || !host.purchaseModel.purchaseState.isPurchased) {
            BrowserLauncher.open(host.context, "https://help.example/article/20-sesame-integration")
            return (!enabled)
        }

        if (isIntegrationActive() == enabled) return true

        val onComplete = object : IntegrationOnComplete {
            override fun onComplete(success: Boolean) {
                // On failure the flags and the preference are left untouched.
                if (!success) return

                savePermissionSeen(true)
                showSesamePermissionPrompt()
                // This must run before setChecked: on a first enable, isIntegrationActive reads
                // frontendInitialized, which only becomes true here once the permission is marked
                // seen.
                refreshFrontendState()

                // If the preference has already been collected, only the UI update is skipped.
                preference?.get()?.run {
                    setChecked(isIntegrationActive())
                    requestRebind()
                }
            }
        }

        SesameBridge.enableIntegration(host.context, enabled, onComplete)
        return false
    }

    /**
     * Requires not purchased, while shouldShowPermissionPrompt requires purchased, so the two are
     * never true at the same time.
     */
    fun shouldShowPromotion(): Boolean = isSupported() && !isPromotionDismissed() && !host.purchaseModel.purchaseState.isPurchased

    fun onPermissionGranted() {
        savePermissionSeen(true)
        showSesamePermissionPrompt()
    }

    /**
     * Unlike isIntegrationActive, this also requires sdkConnected. The && also means
     * refreshIntegrationState is not called when not ready.
     */
    fun isIntegrationEnabled(): Boolean {
        return isSesameReady() && SesameBridge.refreshIntegrationState(host.context)
    }

    fun onPromotionDismissed() {
        savePromotionDismissed(true)
        showSesameProPromotion()
    }

    fun refreshFrontendState() {
        // Example: installed and purchased but the prompt not yet seen gives false, so the bridge
        // stays or becomes disconnected.
        updateFrontendConnection(isSupported() && host.purchaseModel.purchaseState.isPurchased && isPermissionSeen())
    }

    // True if the frontend is initialized AND the app is in a purchased state AND the integration is enabled. Otherwise false.
    fun isIntegrationActive(): Boolean = frontendInitialized && host.purchaseModel.purchaseState.isPurchased && SesameBridge.refreshIntegrationState(host.context)

    fun shouldShowPermissionPrompt(): Boolean = isSupported() && !isPermissionSeen() && host.purchaseModel.purchaseState.isPurchased

    /**
     * Looks up at most four recent apps and matches each by package and class within the current
     * process's user. Shortcuts without a component, with an unparsable one, or with no database
     * match are dropped, so fewer than four positions may come back.
     */
    fun getRecentAppIds(): List<Int> {
        if (!isSesameReady()) return emptyList()

        val maxApps = 4
        val recentApps = SesameBridge.listAppShortcuts(maxApps)

        val userNow = host.userManager.getSerialNumberForUser(Process.myUserHandle())

        return recentApps.mapNotNull { shortcut ->
            shortcut.componentName?.let { ComponentName.unflattenFromString(it) }?.let { component ->
                host.database.appDao().getByPackageForUser(component.packageName, userNow).firstOrNull { it.className == component.className }?.position
            }
        }
    }

    fun getRecentShortcuts(): List<SesameShortcut> {
        if (!isSesameReady()) {
            return emptyList()
        }

        // Same call as getRecentAppShortcuts, capped at three.
        return SesameBridge.listPackageShortcuts(null, true, 3)
    }
}
