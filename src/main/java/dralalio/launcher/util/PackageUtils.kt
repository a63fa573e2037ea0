package dralalio.launcher.util

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import app.core.getViewBounds
import dralalio.launcher.core.LauncherContext

/**
 * Questions to the package manager about packages and the launcher itself.
 */
object PackageUtils {
    /** Whether this launcher is the one the device starts for the home key. */
    fun isDefaultLauncher(context: Context): Boolean {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val info = context.packageManager.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY)
        return info?.activityInfo?.packageName == context.packageName
    }

    /** Whether the home-app card should ask to make this launcher the default. */
    fun shouldPromptDefaultLauncher(context: Context) = !isDefaultLauncher(context)

    /** Opens the system's default home app chooser. */
    fun openHomeSettings(launcher: LauncherContext) {
        openIntent(launcher.context, Intent(Settings.ACTION_HOME_SETTINGS))
    }

    /** Starts an intent from a view's bounds; false when no activity takes it. */
    fun openIntent(context: Context, intent: Intent, sourceBounds: View? = null): Boolean {
        intent.withTaskFlags(false).sourceBounds = sourceBounds?.let { getViewBounds(it) }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** Sends a media session's activity intent; false when there is none or it was cancelled. */
    fun openSession(context: Context, intent: PendingIntent?, options: Bundle?, view: View): Boolean {
        intent ?: return false
        return try {
            intent.send(context, 0, null, null, null, null, options)
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }

    /** The installed version code of a package, or -1 when it is not installed. */
    fun getVersionCode(pm: PackageManager, packageName: String): Long = try {
        pm.getPackageInfo(packageName, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1L
    }

    /** Whether the widget picker leaves out the Huawei and system widgets: on Huawei devices. */
    fun isFilteringEnabled() = Build.MANUFACTURER.equals("huawei", true)

    /** The installed package's ApplicationInfo, or null when it is not installed. */
    fun findApplicationInfo(pm: PackageManager, packageName: String): ApplicationInfo? = try {
        pm.getApplicationInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

typealias LauncherUtil = PackageUtils
