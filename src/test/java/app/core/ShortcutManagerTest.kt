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
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ShortcutManagerTest {

    /** One of an app's own shortcuts, as the app would publish it (the device side). */
    private fun shortcut(pkg: String, id: String, label: String): ShortcutInfo =
        ShortcutInfo.Builder(RuntimeEnvironment.getApplication(), id).setShortLabel(label)
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage(pkg)).setActivity(ComponentName(pkg, "$pkg.MainActivity")).build()
            .also { ReflectionHelpers.setField(it, "mPackageName", pkg) }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun appShortcutsAreImportedAtStartAndListedInTheAppsActions() {
        val launcherApps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LauncherApps::class.java))
        launcherApps.setHasShortcutHostPermission(true)
        launcherApps.addDynamicShortcut(shortcut("com.example.dialer", "call-mom", "Call Mom"))
        launcherApps.addDynamicShortcut(shortcut("com.example.dialer", "voicemail", "Voicemail"))
        val activity = Start.openHome()
        shadowOf(activity.packageManager).setApplicationIcon("com.example.dialer", android.graphics.drawable.ColorDrawable())
        val launcher = LauncherApplication.from(activity)

        var rows: List<ShortcutEntity> = emptyList()
        val deadline = System.currentTimeMillis() + 10_000
        while (rows.size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            thread { rows = launcher.database.secondaryIdDao().getDynamicShortcuts() }.join()
        }
        assertEquals(setOf("Call Mom", "Voicemail"), rows.map { it.label }.toSet())
        // Without Sesame the integration stays off and only the app's own shortcuts are offered.
        assertFalse(launcher.sesame.isIntegrationActive())

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val tile = (0 until list.childCount).map { list.getChildAt(it) }.first { "Phone" in texts(it) }
        val phone = launcher.feeds.favorites().items.first { it.title == "Phone" }
        launcher.actionsManager().open(phone, tile)
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val shown = texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Call Mom", "Voicemail")))
    }
}
