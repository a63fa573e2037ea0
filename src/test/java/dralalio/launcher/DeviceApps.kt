/*
 * Builds a fake set of installed apps in Robolectric's shadows of PackageManager and LauncherApps.
 * Each App becomes a package with one exported activity, a launcher intent filter, an optional
 * filter for its role intent, and a LauncherActivityInfo listed for its user. Shortcut-config
 * activities can be added afterwards, but only for packages already installed. Both public
 * functions share one private reflective builder for LauncherActivityInfo.
 */
package dralalio.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Process
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's side: apps installed in the package manager with one launchable activity each, as a
 * phone would have them before the launcher starts.
 */
object DeviceApps {
    /** An app installed for [user] (the phone's own user, or a work profile). */
    class App(val packageName: String, val label: String, val role: Intent? = null, val user: android.os.UserHandle = Process.myUserHandle())

    /** A phone's usual apps; the role intent is what the app answers besides being launchable. */
    val PHONE = arrayOf(
        App("com.example.dialer", "Phone", Intent(Intent.ACTION_DIAL)),
        App("com.example.messaging", "Messages", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MESSAGING)),
        App("com.example.browser", "Browser", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER)),
        App("com.example.camera", "Camera", Intent(MediaStore.ACTION_IMAGE_CAPTURE)),
        App("com.example.notes", "Notes"),
        App("com.example.calculator", "Calculator", Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALCULATOR))
    )

    /**
     * Each app is installed in four steps: the package, its "<package>.MainActivity" activity,
     * that activity's intent filters, and a LauncherApps entry under the app's user. Installing
     * the same package twice reuses the existing activity, because addActivityIfNotPresent leaves
     * a present one in place.
     */
    fun install(context: Context, vararg apps: App) {
        val pm = shadowOf(context.packageManager)
        val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
        for (installed in apps) {
            val packageName = installed.packageName
            val label = installed.label
            // The same ApplicationInfo goes to both the package and the activity, so their labels
            // and flags agree.
            val app = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                flags = ApplicationInfo.FLAG_INSTALLED
            }
            pm.installPackage(PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = app
                // Every app gets the same fixed install time, so any ordering by install time
                // cannot separate them.
                firstInstallTime = 1000L
            })
            val component = ComponentName(packageName, "$packageName.MainActivity")
            val activity = pm.addActivityIfNotPresent(component).apply {
                nonLocalizedLabel = label
                applicationInfo = app
                exported = true
            }
            // The MAIN/LAUNCHER filter is what makes the activity appear as launchable.
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            // The role filter copies the intent's action and categories and adds CATEGORY_DEFAULT,
            // which implicit intents need in order to resolve to an activity. For example, Phone
            // gets ACTION_DIAL with DEFAULT, and Browser gets MAIN with APP_BROWSER and DEFAULT.
            installed.role?.let { intent ->
                pm.addIntentFilterForActivity(component, IntentFilter(intent.action).apply {
                    intent.categories?.forEach { addCategory(it) }
                    addCategory(Intent.CATEGORY_DEFAULT)
                })
            }
            // Apps for a work-profile user are listed under that user only.
            launcherApps.addActivity(installed.user, launcherActivity(context, activity, installed.user))
        }
    }

    /** An installed app's activity that makes a shortcut (CREATE_SHORTCUT), as LauncherApps lists it. */
    fun addShortcutConfig(context: Context, component: ComponentName, label: String) {
        // getApplicationInfo throws NameNotFoundException unless the component's package was
        // installed first, for example through install.
        val activity = shadowOf(context.packageManager).addActivityIfNotPresent(component).apply {
            nonLocalizedLabel = label
            applicationInfo = context.packageManager.getApplicationInfo(component.packageName, 0)
            exported = true
        }
        // The shortcut config is always registered for the phone's own user.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addShortcutConfigActivity(Process.myUserHandle(), launcherActivity(context, activity, Process.myUserHandle()))
    }

    /**
     * The internal class is looked up by name and built from the activity, a null
     * IncrementalStatesInfo and the user. LauncherActivityInfo is then constructed around it
     * together with the context.
     */
    private fun launcherActivity(context: Context, activity: ActivityInfo, user: android.os.UserHandle): LauncherActivityInfo {
        val internal = ReflectionHelpers.callConstructor(
            Class.forName("android.content.pm.LauncherActivityInfoInternal"),
            ClassParameter.from(ActivityInfo::class.java, activity),
            ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
            ClassParameter.from(android.os.UserHandle::class.java, user))
        return ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(internal.javaClass, internal))
    }
}
