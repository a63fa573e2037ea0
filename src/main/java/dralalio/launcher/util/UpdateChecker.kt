/*
 * Decides whether updating is blocked and opens an update page. shouldSkipUpdate computes the
 * blocked state once from the build type, the clock and saved min_version and blacklisted_versions
 * values. It then caches the answer in the object for the rest of the process, so later changes to
 * the saved data are not seen. openUpdatePage tries to start the Play Store activity that resolves
 * the launch intent and falls back to a saved or default browser link.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.view.View
import app.core.ErrorLogger
import app.core.getViewBounds
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.savesystem.SaveData

object UpdateChecker {

    /**
     * Null until the first shouldSkipUpdate call, and afterwards holds that call's answer.
     */
    private var cachedResult: Boolean? = null

    private fun openInPlayStore(context: Context, view: View?): Boolean {
        val marketIntent = AppFlags.getLaunchIntent(
            context,
            "dralalio.launcher",
        )
        val playStoreApps = context.packageManager.queryIntentActivities(marketIntent, 0)
        // It returns true as soon as the Play Store entry is found, even if starting it fails, so
        // in that case the browser fallback is skipped.
        for (app in playStoreApps) {
            if (app.activityInfo.applicationInfo.packageName == "com.android.vending") {
                val playPackage = app.activityInfo.applicationInfo.packageName
                val playClass = app.activityInfo.name
                val cn = ComponentName(playPackage, playClass)
                marketIntent.withTaskFlags()
                // The source bounds come from the tapped view, or are null when no view is passed.
                marketIntent.setSourceBounds(view?.let { getViewBounds(it) })
                marketIntent.component = cn
                try {
                    context.startActivity(marketIntent)
                } catch (_: ActivityNotFoundException) {
                    ErrorLogger.showActivityNotAvailable(context)
                } catch (e: Exception) {
                    ErrorLogger.showErrorAndReport(context, e)
                }
                return true
            }
        }
        return false
    }

    private fun isBlockedByConfig(saveData: SaveData): Boolean {
        val timeNow = System.currentTimeMillis()
        // Non-debug builds are blocked after a fixed point in time.
        if (!LauncherApplication.isDebugBuild() && timeNow > 1606640351948L) return true

        // A missing min_version blocks after a second fixed time. A stored value blocks only when
        // it exceeds 381: 382 blocks, while 381 moves on to the blacklist check.
        val minVersion = getMinVersion(saveData)
        if (minVersion == null) {
            if (timeNow > 1601380865948L) {
                return true
            }
        } else if (381 < minVersion) {
            return true
        }

        val blacklistedVersions = getBlacklistedVersions(saveData)
        if (!blacklistedVersions.isNullOrEmpty()) {
            try {
                // For example, "379,381" parses to [379, 381], which contains 381 and so blocks.
                // An entry like " 380" with a space makes toInt throw, and the whole list is then
                // ignored after logging.
                val versionsList =
                    blacklistedVersions.split(",").map { versionStr -> versionStr.toInt() }

                if (versionsList.contains(381)) return true
            } catch (e: NumberFormatException) {
                ErrorLogger.logExceptionDetails(e, null)
            }
        }
        return false
    }

    private fun getMinVersion(saveData: SaveData): Long? {
        return saveData.getLong("min_version")
    }

    private fun getBlacklistedVersions(saveData: SaveData): String? {
        return saveData.getString("blacklisted_versions")
    }

    fun openUpdatePage(launcher: LauncherContext, view: View?) {
        if (openInPlayStore(launcher.context, view)) return

        // Reached only when no Play Store activity resolved the launch intent.
        val downloadLink =
            launcher.saveData.getString("external_download_link")
                ?: "https://updates.example/releases"

        BrowserLauncher.open(launcher.context, downloadLink)
    }

    fun shouldSkipUpdate(saveData: SaveData): Boolean {
        cachedResult?.let { return it }
        val result = isBlockedByConfig(saveData)
        cachedResult = result
        return result
    }
}
