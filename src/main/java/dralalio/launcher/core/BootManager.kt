/*
 * Starts three background loads as soon as it is built: save data, the default shared preferences
 * and a pre-queried database, all on the IO dispatcher. finishOnMainThread blocks the calling
 * thread until all three are ready and wraps them in a LauncherContext. It then resets and syncs
 * the layout, refreshes widgets and runs preference migrations keyed by the stored VERSION_NAME.
 * Last, the BOOT_STATE value decides between a FavoritesAction and a shortcut refresh with an
 * optional relabel.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.core.DatabaseProvider
import common.DialogAction
import app.core.FavoritesAction
import app.core.LabelUpdate
import common.runDialogAction
import dralalio.launcher.savesystem.SaveData
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SdkVersions
import dralalio.launcher.util.StateTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BootManager(context: Context): CoroutineScope by MainScope() {
    private val appContext = if (context is Application) context else context.applicationContext
    /**
     * Built during construction so the IO work overlaps with whatever the caller does before
     * finishOnMainThread; it must follow appContext because property initializers run in
     * declaration order.
     */
    private val pendingConfig = buildConfig(appContext)

    private fun buildConfig(context: Context): PendingConfig {
        val saveData = async(Dispatchers.IO) {
            // SaveData is handed the async block's own coroutine scope, not the BootManager scope.
            SaveData(context, this)
        }
        val sharedPreferences = async(Dispatchers.IO) {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Reading a value forces the preferences to be loaded in the background
            defaultSharedPreferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
            defaultSharedPreferences
        }
        val preQueriedDb = async(Dispatchers.IO) {
            val db = DatabaseProvider.createDatabase(context)
            PreQueriedDb(db)
        }
        return PendingConfig(context, saveData, sharedPreferences, preQueriedDb)
    }

    private fun runMigrations(launcher: LauncherContext) {
        val versionName = readVersionName(launcher)

        // 381 is the current version, so only an older stored value reaches the migration steps;
        // readVersionName never returns 0 here.
        if (versionName != 381) {
            applyMigrationsFrom(launcher, versionName, 381)
        }
    }

    private fun applyMigrationsFrom(launcher: LauncherContext, from: Int, to: Int) {
        val sharedPreferences = launcher.sharedPreferences
        val editor = sharedPreferences.edit()

        // The thresholds are cumulative. Every step whose bound is at or above from runs in order,
        // and all steps share one editor. For example, from = 150 runs the 153, 157, 161, 290 and
        // 340 steps.
        if (from <= 119) {
            editor.remove("dralalio.launcher.key.HIGH_USAGE_COUNT")
        }
        if (from <= 120) {
            launcher.saveSystem.database.cachingSerializer.clearCachedSerializer()
        }
        if (from <= 125) {
            // The N flag is moved to the BP flag only on devices below 7.1 where it was already
            // set.
            if (!SdkVersions.isNougatMr1OrLater
                    && sharedPreferences.getBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)) {
                editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
                editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            }
        }
        // For from <= 125 this step runs after the one above, so the later putBoolean wins and
        // both flags end up false.
        if (from <= 136) {
            editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
            editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            LabelUpdate(launcher, LabelUpdate.Kind.APP_ICONS)
        }
        if (from <= 140) {
            editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        }
        if (from <= 153) {
            editor.putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true)
        }
        if (from <= 157) {
            editor.remove("dralalio.launcher.key.CHANGELOG_VERSION_CODE")
            editor.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 156)
        }
        if (from <= 161) {
            editor.putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", true)
        }
        if (from < 290) {
            if (sharedPreferences.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false)) {
                editor.putBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false)
            }
            editor.remove("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
        }
        if (from < 340) {
            LabelUpdate(launcher, LabelUpdate.Kind.APP_FLAGS)
        }

        // The new version is only stored once the pending work has finished
        launcher.launch {
            if (from < 381) {
                launcher.deviceChecks.awaitReady()
            }

            editor.putInt("dralalio.launcher.key.VERSION_NAME", to)
            editor.apply()
        }
        editor.apply()
    }

    /**
     * Returns true when the feature flag skips the check or BOOT_STATE is 0, and false when it is
     * 1; check throws IllegalStateException for any other value.
     */
    private fun checkBootState(launcher: LauncherContext): Boolean {
        if (FeatureFlags.isBootCheckSkipped()) {
            return true
        }

        val sharedPreferences = launcher.sharedPreferences
        val bootState = sharedPreferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        if (bootState == 1) {
            return false
        }
        check(bootState == 0)
        return true
    }

    /**
     * A stored 0 means no version was ever recorded, as on a fresh install. It is treated as the
     * current version and written back, so runMigrations skips every step.
     */
    private fun readVersionName(launcher: LauncherContext): Int {
        val sharedPreferences = launcher.sharedPreferences
        val versionName = sharedPreferences.getInt("dralalio.launcher.key.VERSION_NAME", 0)

        if (versionName != 0) {
            return versionName
        }

        val currentVersion = 381
        val editor = sharedPreferences.edit()
        editor.putInt("dralalio.launcher.key.VERSION_NAME", currentVersion)
        editor.apply()
        return currentVersion
    }

    /**
     * runBlocking holds the calling thread until the three background loads finish.
     */
    fun finishOnMainThread(): LauncherContext = runBlocking {
        val options = pendingConfig.await()
        val launcher = LauncherContext(options)

        launcher.context.runDialogAction(DialogAction.CLEAR_WALLPAPER_OFFSETS)
        launcher.layout.reset()
        launcher.layout.sync()
        launcher.widgets.refresh()
        options.db.finishPreQuery()

        runMigrations(launcher)

        // The true branch covers both boot state 0 and a skipped check; the skip flag is passed on
        // to FavoritesAction.
        if (checkBootState(launcher)) {
            FavoritesAction(launcher, FeatureFlags.isBootCheckSkipped())
        } else {
            launcher.shortcuts.refresh()
            // Labels are rebuilt only when StateTracker reports a change since the last boot.
            if (StateTracker(launcher).hasStateChanged()) {
                LabelUpdate(launcher, LabelUpdate.Kind.ALL_LABELS)
            }
        }
        launcher
    }

    class PendingConfig constructor(
            private val context: Context,
            private val stateProvider: Deferred<SaveData>,
            private val prefsProvider: Deferred<SharedPreferences>,
            private val dbProvider: Deferred<PreQueriedDb>
    ) {
        /**
         * The loads are already running, so awaiting them one after another costs only as long as
         * the slowest of the three.
         */
        suspend fun await(): LauncherContext.Loaded {
            val sharedPreferences = prefsProvider.await()
            val stateData = stateProvider.await()
            val db = dbProvider.await()
            return LauncherContext.Loaded(context, sharedPreferences, stateData, db)
        }
    }
}
