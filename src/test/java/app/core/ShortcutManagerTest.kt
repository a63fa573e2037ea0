/*
 * Robolectric tests for app shortcuts: importing an app's dynamic shortcuts at start, listing them
 * among the app's actions, pinning one to home and removing it, and placing a legacy shortcut
 * returned by a config activity. @Config swaps in PinningLauncherApps for LauncherApps, so pin
 * state and pinned-only queries behave as its KDoc describes. openHomeWithShortcuts publishes two
 * dialer shortcuts before home opens and then waits until the database holds at least two
 * dynamic-shortcut rows. rows reads that table on a separate thread that is joined.
 */
package app.core

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps
import android.content.pm.LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
import android.content.pm.LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
import android.os.UserHandle
import dralalio.launcher.Touch
import dralalio.launcher.DeviceApps
import dralalio.launcher.rowWith
import android.app.Activity
import android.net.Uri
import dralalio.launcher.settle
import dralalio.launcher.ui.HomeActivity
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp", shadows = [ShortcutManagerTest.PinningLauncherApps::class])
class ShortcutManagerTest {

    /**
     * The device's shortcut service as Android keeps it: pinning sets the shortcuts' pinned state
     * (Robolectric's shadow drops every unlisted shortcut instead) and a pinned-only query returns
     * the pinned ones (Robolectric's shadow refuses queries without the dynamic flag).
     */
    @Implements(LauncherApps::class)
    class PinningLauncherApps : ShadowLauncherApps() {
        @Implementation
        override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo>? {
            // The caller's flags are read from the query's field before the query is widened.
            val flags = ReflectionHelpers.getField<Int>(query, "mQueryFlags")
            // setQueryFlags changes the caller's query object and asks for both dynamic and
            // pinned, so the base shadow returns every shortcut. For a pinned-only request, the
            // result is then cut down to the pinned ones on the next line.
            val all = super.getShortcuts(query.setQueryFlags(flags or FLAG_MATCH_DYNAMIC or FLAG_MATCH_PINNED), user)!!
            // Infix `and` binds tighter than `==`, so this tests whether the dynamic bit is clear
            // in the caller's original flags.
            return if (flags and FLAG_MATCH_DYNAMIC == 0) all.filter { it.isPinned } else all
        }

        @Implementation
        override fun pinShortcuts(packageName: String, shortcutIds: List<String>, user: UserHandle) {
            // Asking with the dynamic flag goes through the override above and returns every
            // shortcut of the package, pinned or not.
            val shortcuts = getShortcuts(LauncherApps.ShortcutQuery().setPackage(packageName).setQueryFlags(FLAG_MATCH_DYNAMIC), user)!!
            // Each shortcut gains FLAG_PINNED if its id is listed and loses it otherwise. A call
            // therefore replaces the whole pinned set; it does not add to it.
            for (info in shortcuts) ReflectionHelpers.callInstanceMethod<Unit>(info, if (info.id in shortcutIds) "addFlags" else "clearFlags",
                ClassParameter.from(Int::class.javaPrimitiveType, ShortcutInfo.FLAG_PINNED))
            // Hands the package and its updated shortcuts to the base shadow's shortcutsChanged,
            // the same report the base shadow makes for shortcut changes.
            ReflectionHelpers.callInstanceMethod<Unit>(ShadowLauncherApps::class.java, this, "shortcutsChanged",
                ClassParameter.from(String::class.java, packageName), ClassParameter.from(List::class.java, shortcuts))
        }
    }

    /** One of an app's own shortcuts, as the app would publish it (the device side). */
    private fun shortcut(pkg: String, id: String, label: String): ShortcutInfo =
        ShortcutInfo.Builder(RuntimeEnvironment.getApplication(), id).setShortLabel(label)
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage(pkg)).setActivity(ComponentName(pkg, "$pkg.MainActivity")).build()
            .also { ReflectionHelpers.setField(it, "mPackageName", pkg) }

    /**
     * Depth-first list of the text in every visible TextView. A view that is not VISIBLE yields
     * nothing, and neither does any of its children.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The phone's apps, the dialer with two shortcuts; home opened once the launcher has imported them. */
    private fun openHomeWithShortcuts(): HomeActivity {
        // Because of the class's @Config, this shadow is PinningLauncherApps.
        val launcherApps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LauncherApps::class.java))
        // Grants the host permission so the launcher's shortcut queries are answered.
        launcherApps.setHasShortcutHostPermission(true)
        launcherApps.addDynamicShortcut(shortcut("com.example.dialer", "call-mom", "Call Mom"))
        launcherApps.addDynamicShortcut(shortcut("com.example.dialer", "voicemail", "Voicemail"))
        val activity = Start.openHome()
        shadowOf(activity.packageManager).setApplicationIcon("com.example.dialer", android.graphics.drawable.ColorDrawable())
        // Waits until the import has written both dialer shortcuts.
        settle(10) { rows(activity).size >= 2 }
        return activity
    }

    private fun rows(activity: HomeActivity): List<ShortcutEntity> {
        var rows: List<ShortcutEntity> = emptyList()
        // The DAO runs on a new thread. join() makes the assignment to rows visible before it is
        // returned.
        thread { rows = LauncherApplication.from(activity).database.secondaryIdDao().getDynamicShortcuts() }.join()
        return rows
    }

    @Test
    fun appShortcutsAreImportedAtStartAndListedInTheAppsActions() {
        val activity = openHomeWithShortcuts()
        val launcher = LauncherApplication.from(activity)
        val rows = rows(activity)
        assertEquals(setOf("Call Mom", "Voicemail"), rows.map { it.label }.toSet())
        // Without Sesame the integration stays off and only the app's own shortcuts are offered.
        assertFalse(launcher.sesame.isIntegrationActive())

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The home tile is found by its visible "Phone" text and passed as the view that
        // actionsManager.open opens from.
        val tile = (0 until list.childCount).map { list.getChildAt(it) }.first { "Phone" in texts(it) }
        val phone = launcher.feeds.favorites().items.first { it.title == "Phone" }
        launcher.actionsManager().open(phone, tile)
        // The same twenty 50 ms main-looper drains used elsewhere.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Call Mom", "Voicemail")))
    }

    @Test
    fun aShortcutPinnedFromItsOptionsShowsOnHomeAndUnpinningRemovesIt() {
        val activity = openHomeWithShortcuts()
        val launcher = LauncherApplication.from(activity)
        val phone = launcher.feeds.favorites().items.first { it.title == "Phone" }
        lateinit var callMom: ItemInfo
        // getItemsFor is called off the main thread and joined, like the database reads.
        thread { callMom = launcher.shortcuts.getItemsFor(phone).first { it.title == "Call Mom" } }.join()

        ViewCenterItem.launch(launcher, Touch.row(activity, "Phone"), callMom)
        Touch.settle()
        Touch.tapEntry(activity, "Add shortcut")
        settle(5) { "Call Mom" in Start.labels(activity) }
        assertTrue(Start.labels(activity).toString(), "Call Mom" in Start.labels(activity))
        // A restart loads the favorites from the database as the boot does
        launcher.feeds.reset()
        launcher.feeds.sync()
        assertTrue(launcher.feeds.favorites().items.any { it.title == "Call Mom" })

        Touch.longPress(activity, "Call Mom")
        Touch.tapEntry(activity, "Remove shortcut")
        settle(5) { "Call Mom" !in Start.labels(activity) }
        assertFalse(Start.labels(activity).toString(), "Call Mom" in Start.labels(activity))
    }

    @Test
    fun theConfigActivitysResultPinsALegacyShortcutOnHomeUntilRemoved() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        DeviceApps.addShortcutConfig(activity, ComponentName("com.example.notes", "com.example.notes.NewNote"), "New note")

        // The settings' "add shortcut" list, then the notes app's config activity
        launcher.screenHost.openScreen(ShortcutSaver(launcher))
        settle(5) { activity.rowWith("New note") != null }
        Touch.tapRow(activity, "New note")
        // Tapping the row must start an activity for result; this takes that request so its intent
        // can be checked and answered.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.action)

        // Builds the result in the legacy shortcut form: a name extra plus the intent to launch.
        val result = Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Groceries")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/1")).setPackage("com.example.notes"))
        // Delivers RESULT_OK with that data to the activity, as if the config activity had
        // finished.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        settle(5) { "Groceries" in Start.labels(activity) }
        assertTrue(Start.labels(activity).toString(), "Groceries" in Start.labels(activity))

        Touch.longPress(activity, "Groceries")
        Touch.tapEntry(activity, "Remove shortcut")
        settle(5) { "Groceries" !in Start.labels(activity) }
        assertFalse(Start.labels(activity).toString(), "Groceries" in Start.labels(activity))
    }
}
