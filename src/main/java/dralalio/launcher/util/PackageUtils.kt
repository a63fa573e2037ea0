package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager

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

    /** The installed version code of a package, or -1 when it is not installed. */
    fun getVersionCode(pm: PackageManager, packageName: String): Long = try {
        pm.getPackageInfo(packageName, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1L
    }

    /** Whether a shortcut's intent is missing or names nothing to start. */
    fun isInvalid(intent: Intent?) = intent == null || (intent.component == null && intent.action == null && intent.data == null)

    /** The pin request an Oreo+ CREATE_SHORTCUT activity returns, if any. */
    fun getPinItemRequest(data: Intent): LauncherApps.PinItemRequest? = data.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST)
}

typealias LauncherUtil = PackageUtils
