package dralalio.launcher.util

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import android.provider.Settings
import android.view.View
import app.core.getViewBounds
import dralalio.launcher.core.LauncherContext
import kotlinx.coroutines.delay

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

    /** Brings the launcher's home screen to the front, where changed icons show. */
    fun refresh(activity: Activity) {
        openIntent(activity, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(activity.packageName))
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

    /** The wait before the next retry; reset() starts the backoff over. */
    private var retryDelay = 0L

    /**
     * Runs [block] up to [times] times until it returns without an exception, waiting between
     * attempts from [initialDelay] on, doubled each time up to [maxDelay]. [shouldRetry] decides on
     * each exception (it may rethrow it). Null when no attempt succeeded.
     */
    suspend fun <T> retry(times: Int, initialDelay: Long, maxDelay: Long, shouldRetry: (Exception) -> Boolean, block: suspend (Int) -> T): T? {
        if (retryDelay == 0L) retryDelay = initialDelay
        for (attempt in 1..times) {
            try {
                return block(attempt)
            } catch (e: Exception) {
                if (!shouldRetry(e) || attempt == times) return null
            }
            delay(retryDelay)
            retryDelay = (retryDelay * 2).coerceAtMost(maxDelay)
        }
        return null
    }

    fun reset() {
        retryDelay = 0L
    }

    /** Items that read the App table as they are built are built off the main thread. */
    fun ensureLoaded() = check(android.os.Looper.myLooper() != android.os.Looper.getMainLooper())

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

    /** Whether a shortcut's intent is missing or names nothing to start. */
    fun isInvalid(intent: Intent?) = intent == null || (intent.component == null && intent.action == null && intent.data == null)

    /** The pin request an Oreo+ CREATE_SHORTCUT activity returns, if any. */
    fun getPinItemRequest(data: Intent): LauncherApps.PinItemRequest? = data.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST)

    /** The slot of a binary search's result: a "not found" result (-(slot + 1)) names it, a found index is it. */
    fun insertionIndex(index: Int) = if (index < 0) -(index + 1) else index

    /** Pulls the notification shade down (needs EXPAND_STATUS_BAR). */
    fun expandStatusBar(context: Context) {
        val statusBar = context.getSystemService("statusbar") ?: return
        statusBar.javaClass.getMethod("expandNotificationsPanel").invoke(statusBar)
    }

    /** An item's actions list its app shortcuts, which LauncherApps gives from Android 7.1 on. */
    fun ensureSupported(deviceName: String) =
        check(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) { "App shortcuts are not supported on $deviceName" }

    /** Starts the home activity anew, so settings read at its start apply. */
    fun restartLauncher(activity: android.app.Activity) = activity.recreate()

    /**
     * Throws when the device's location settings don't allow [request]; a ResolvableApiException
     * lets the caller ask the user to change them (request 5403).
     */
    suspend fun ensureLocationAvailable(context: Context, request: LocationRequest) = suspendCancellableCoroutine<Unit> { continuation ->
        LocationServices.getSettingsClient(context)
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(request).build())
            .addOnSuccessListener { continuation.resume(Unit) }
            .addOnFailureListener { continuation.resumeWithException(it) }
    }
}

typealias LauncherUtil = PackageUtils
