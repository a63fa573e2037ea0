/*
 * Models an installed app's launcher entry, keyed by package, activity class and user. The
 * constructor sets the label through setLabel, and open starts the activity, then calls launch
 * only when the start succeeds. The icon property turns stored image bytes into a drawable and
 * updates the loaded flag. The two nested subclasses differ only in where loadIcon gets its
 * picture: a PackageManager ActivityInfo, or a LauncherActivityInfo with a database override.
 */
package app.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.view.View
import dralalio.launcher.core.DeviceConfig
import dralalio.launcher.core.Launcher
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.icon.IconData
import dralalio.launcher.savesystem.sql.FeedItemRef
import dralalio.launcher.scrollbar.ScrollbarHolder
import dralalio.launcher.util.AppKey
import dralalio.launcher.util.LaunchOptions
import dralalio.launcher.util.NotificationKey
import dralalio.launcher.util.PackageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The notification key uses only the package and user, so all activities of one app in one profile
 * share it.
 */
abstract class AppItem(
    config: DeviceConfig,
    val componentKey: AppKey,
    label: CharSequence,
    appId: Int
) : InstallableItemInfo(config, NotificationKey(componentKey.packageName, componentKey.user), FeedItemRef(appId, 0)) {
    init {
        // Runs during construction, so the label is set before any subclass body runs.
        setLabel(appId, label)
    }

    fun setLabel(appId: Int, label: CharSequence) {
        // A String is passed on as is, while other CharSequences such as styled labels are
        // flattened to plain text.
        val labelString = if (label is String) label else label.toString()
        init(appId, labelString, "#", null, 0, ScrollbarHolder.defaultStyle(), 0, 0)
    }

    /**
     * The lookup asks for the app's ApplicationInfo with no extra flags, and PackageManager throws
     * NameNotFoundException if the package is no longer installed.
     */
    fun isSystemApp() = dralalio.launcher.util.isSystemApp(getContext().packageManager.getApplicationInfo(componentKey.packageName, 0))

    /** The app's category index as stored in its App row (10 is music), or -1 without a row. */
    fun category(): Long = runBlocking(Dispatchers.IO) { getLauncher().database.appDao().getById(record.id)?.size ?: -1L }

    fun uninstall() {
        // ACTION_DELETE with a package: URI asks the system to run its uninstall flow for this
        // package.
        PackageUtils.openIntent(getContext(), Intent(Intent.ACTION_DELETE, Uri.fromParts("package", componentKey.packageName, null)))
    }

    /** Opens the system's app info screen of the app. */
    fun openInfo(view: View?) {
        PackageUtils.openIntent(getContext(), Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", componentKey.packageName, null)), view)
    }

    override fun canRefresh(): Boolean {
        return false
    }

    override fun open(launcher: Launcher, v: View?, options: LaunchOptions?, bundle: Bundle?) {
        val component = ComponentName(componentKey.packageName, componentKey.className)
        try {
            // Activities of another user or profile can't be reached by a plain intent, so they go
            // through LauncherApps, passing the source bounds from options when given.
            if (componentKey.user != Process.myUserHandle()) launcher.context.getSystemService(LauncherApps::class.java)
                .startMainActivity(component, componentKey.user, options?.sourceBounds, bundle)
            else if (!PackageUtils.openIntent(launcher.context, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component), v))
                // A false result means the intent could not be opened, so the user sees the
                // not-found message and launch is skipped.
                return ErrorLogger.showActivityNotFound(launcher.context)
        } catch (e: SecurityException) {
            // A SecurityException from either path ends the call with the not-available message,
            // so launch is skipped here too.
            return ErrorLogger.showActivityNotAvailable(launcher.context)
        }
        // Reached only after the activity was started without an error.
        launch(launcher, options)
    }

    override fun bind(launcher: LauncherContext, view: View, holder: FeedHolder, bundle: Bundle?) {
        // App items can't be bound to a feed holder, so any caller that tries gets an exception.
        throw UnsupportedOperationException()
    }

    val packageName get() = componentKey.packageName

    /** The icon as resolved with the icon pack; it is shown in place of the activity's own until set to null. */
    @get:JvmName("getIconData")
    var icon: IconData? = null
        @JvmName("setIconData") set(value) {
            field = value
            // Null data or data without bytes passes null to setIcon, and otherwise the bytes are
            // decoded into a bitmap drawable using the app's resources.
            setIcon(value?.bytes?.let { BitmapDrawable(getContext().resources, BitmapFactory.decodeByteArray(it, 0, it.size)) })
            // The loaded flag follows whatever getIcon now returns, so clearing the data can mark
            // the item unloaded.
            setLoaded(getIcon() != null)
        }

    /**
     * The user comes from the device config, and the label is read from the ActivityInfo once, at
     * construction.
     */
    class ActivityItem(
        config: DeviceConfig,
        private val activityInfo: ActivityInfo,
        private val packageManager: PackageManager,
        appId: Int
    ) : AppItem(
        config,
        AppKey(
            activityInfo.packageName,
            activityInfo.name,
            config.getUserInfo().user
        ),
        activityInfo.loadLabel(packageManager),
        appId
    ) {
        /**
         * Each call asks PackageManager again; nothing is cached here.
         */
        override fun loadIcon(): Drawable = activityInfo.loadIcon(packageManager)
    }

    class LauncherActivityItem(
        config: DeviceConfig,
        val launcherActivityInfo: LauncherActivityInfo,
        appId: Int
    ) : AppItem(
        config,
        AppKey(launcherActivityInfo),
        launcherActivityInfo.label,
        appId
    ) {
        /**
         * Each access reads the icon stored in the app's App row (its icon pack's or custom icon),
         * or without one fetches the icon again at the current launcher.deviceProfile dpi.
         */
        override fun loadIcon(): Drawable = getLauncher().database.appDao().getIcon(record.id)
            ?.let { BitmapDrawable(getContext().resources, BitmapFactory.decodeByteArray(it, 0, it.size)) }
            ?: launcherActivityInfo.getIcon(getLauncher().deviceProfile.dpi)
    }
}

/** The app tile under the name the icon pack picker and the settings preview use. */
typealias IconPackInfo = AppItem
