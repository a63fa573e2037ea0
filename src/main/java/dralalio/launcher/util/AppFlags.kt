package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri

/** A system app, built in or updated. */
fun isSystemApp(info: ApplicationInfo) =
    info.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

/**
 * Checks on an app's flags and the intents that lead to an app.
 */
object AppFlags {
    fun isFlagged(info: ApplicationInfo) = isSystemApp(info)

    /** The store's details page of a package. */
    fun getLaunchIntent(context: Context, packageName: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    fun isPackageInstalled(pm: PackageManager, packageName: String) = try {
        pm.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
