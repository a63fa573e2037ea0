/*
 * Robolectric tests check that the launcher follows system broadcasts: package added, removed and
 * changed, locale change, and a work profile's quiet mode. After each one they check the App table
 * or the home labels. Each change is first applied to Robolectric's package manager or
 * LauncherApps shadow, and the broadcast is sent last, so the launcher finds the new state when it
 * reads again. labels reads the App table on a joined worker thread, and settleUntil polls it
 * while idling the main looper.
 */
package app.core

import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.LauncherActivityInfo
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import com.google.common.collect.Multimap
import dralalio.launcher.DeviceApps
import dralalio.launcher.Start
import dralalio.launcher.settle
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.core.LauncherContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowUserManager
import org.robolectric.util.ReflectionHelpers
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SystemEventRegistrarTest {

    /**
     * Maps package name to title. associate keeps the last row when a package name appears more
     * than once.
     */
    private fun labels(launcher: LauncherContext): Map<String, String> {
        var rows: Array<AppRecord> = emptyArray()
        thread { rows = launcher.database.appDao().getAll() }.join()
        return rows.associate { it.packageName to it.title }
    }

    /** Idles the main looper until the App table satisfies [done] (at most 10 s). */
    private fun settleUntil(launcher: LauncherContext, done: (Map<String, String>) -> Boolean): Map<String, String> {
        // The deadline is 10_000 ms of wall-clock time. The last read is returned even if done
        // never held, so the caller's assertion shows the real state.
        val deadline = System.currentTimeMillis() + 10_000
        var apps = labels(launcher)
        while (!done(apps) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
            apps = labels(launcher)
        }
        return apps
    }

    /**
     * Package broadcasts carry a "package:" Uri with the package name as its scheme-specific part.
     */
    private fun packageBroadcast(action: String, packageName: String) =
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(action, Uri.fromParts("package", packageName, null)))

    @Test
    fun installedAppIsAddedUninstalledAppIsRemovedAndLocaleChangeRelabels() {
        val launcher = LauncherApplication.from(Start.openHome())
        val context = RuntimeEnvironment.getApplication()

        DeviceApps.install(context, DeviceApps.App("com.example.maps", "Maps"))
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps")
        assertEquals("Maps", settleUntil(launcher) { "com.example.maps" in it }["com.example.maps"])

        // Uninstalled: gone from the package manager and the launcher service's activity list.
        uninstall("com.example.maps")
        // Removing Maps must leave the other apps' rows, here the dialer and notes, in place.
        assertTrue(settleUntil(launcher) { "com.example.maps" !in it }.keys.containsAll(listOf("com.example.dialer", "com.example.notes")))
        assertTrue("com.example.maps" !in labels(launcher))

        // The system language changes: the dialer now calls itself "Telefon".
        relabel("com.example.dialer", "Telefon")
        // The configuration's locale changes after the label does, then the broadcast tells the
        // launcher to read the labels again.
        RuntimeEnvironment.setQualifiers("de")
        context.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        assertEquals("Telefon", settleUntil(launcher) { it["com.example.dialer"] == "Telefon" }["com.example.dialer"])
    }

    private fun uninstall(packageName: String) {
        // The broadcast comes after the package is removed from both the package manager and the
        // shadow's static activity list, so the launcher finds it gone from both.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).deletePackage(packageName)
        @Suppress("UNCHECKED_CAST")
        (ReflectionHelpers.getStaticField<Any>(ShadowLauncherApps::class.java, "activityList") as Multimap<UserHandle, LauncherActivityInfo>)
            .get(Process.myUserHandle()).removeIf { it.componentName.packageName == packageName }
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, packageName)
    }

    private fun relabel(packageName: String, label: String) {
        // Changes the label of the package's first launcher activity. Indexing [0] throws if the
        // package has none.
        RuntimeEnvironment.getApplication().getSystemService(LauncherApps::class.java).getActivityList(packageName, Process.myUserHandle())[0]
            .activityInfo.nonLocalizedLabel = label
    }

    @Test
    fun newLabelsOfAnUpdatedAppAndOfANewLanguageShowOnHome() {
        val activity = Start.openHome()
        // An update renames the dialer
        relabel("com.example.dialer", "Phone+")
        // The update is shown by both a new label and a version code raised to 2 before
        // ACTION_PACKAGE_CHANGED is sent.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo("com.example.dialer").longVersionCode = 2
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.dialer")
        settle(10) { "Phone+" in Start.labels(activity) }
        assertTrue(Start.labels(activity).toString(), "Phone+" in Start.labels(activity))

        relabel("com.example.camera", "Caméra")
        RuntimeEnvironment.setQualifiers("fr")
        activity.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        settle(10) { "Caméra" in Start.labels(activity) }
        assertTrue(Start.labels(activity).toString(), "Caméra" in Start.labels(activity))
    }

    @Test
    fun anUninstalledAppsLaunchesDoNotCountForTheNextAppInstalled() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        val context = RuntimeEnvironment.getApplication()
        DeviceApps.install(context, DeviceApps.App("com.example.maps", "Maps"))
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps")
        settleUntil(launcher) { "com.example.maps" in it }
        // Maps was launched often in the last hours, then it is uninstalled; Radio takes its App id
        val now = System.currentTimeMillis()
        // Four launch records are written against Maps' App record at now minus 3_600_000 + it ×
        // 1_200_000 ms: 1 h, 1 h 20, 1 h 40 and 2 h ago.
        thread { val maps = launcher.feedRegistry.feed.entries.first { it.title == "Maps" }; repeat(4) { launcher.database.shortcutDao().insert(SaveRecord(now - 3_600_000L - it * 1_200_000L, maps.record, 1L)) } }.join()
        uninstall("com.example.maps")
        settleUntil(launcher) { "com.example.maps" !in it }
        DeviceApps.install(context, DeviceApps.App("com.example.radio", "Radio"))
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.radio")
        settleUntil(launcher) { "com.example.radio" in it }

        // Swiping up and going back rebuilds the suggestions. Radio must not appear in them, even
        // though it now holds Maps' App id.
        launcher.adapterFactory.onSwipeUp()
        settle()
        activity.onBackPressed()
        settle(3)
        assertTrue(launcher.feeds.suggestions().items.toString(), launcher.feeds.suggestions().items.none { it.title == "Radio" })
    }

    @Test
    fun workProfileGoingQuietMarksItsAppsAndComingBackClearsThem() {
        // The device has a work profile with a mail app.
        val context = RuntimeEnvironment.getApplication()
        val users = context.getSystemService(UserManager::class.java)
        // Adds user 10 as a managed profile of user 0.
        shadowOf(users).addProfile(0, 10, "Work", ShadowUserManager.FLAG_MANAGED_PROFILE)
        val work = UserHandle.of(10)
        DeviceApps.install(context, DeviceApps.App("com.example.work.mail", "Work Mail", user = work))
        val launcher = LauncherApplication.from(Start.openHome())
        // App rows store the user's serial number, not the handle, so this is what they are
        // matched on.
        val serial = users.getSerialNumberForUser(work)
        fun workFlags(): Int? {
            var flags: Int? = null
            thread { flags = launcher.database.appDao().getAll().firstOrNull { it.userSerial == serial }?.flags }.join()
            return flags
        }
        // Used as a bit mask on the row's flags. The test expects the bit set only while the
        // profile is quiet.
        val quiet = 0x400
        // Waits until the work mail app's row has been stored.
        settleUntil(launcher) { workFlags() != null }

        // The user pauses the work profile: its apps are marked; resuming clears the mark.
        users.requestQuietModeEnabled(true, work)
        // `and` binds tighter than `!=`, so this waits for the masked bit to become set.
        settleUntil(launcher) { workFlags()!! and quiet != 0 }
        assertEquals(quiet, workFlags()!! and quiet)
        users.requestQuietModeEnabled(false, work)
        settleUntil(launcher) { workFlags()!! and quiet == 0 }
        assertEquals(0, workFlags()!! and quiet)
    }
}
