/*
 * Robolectric tests drive the launcher's search mode through its toolbar SearchView: the large FAB
 * opens it, then queries are typed or submitted and the listed labels, the adapter factory's state
 * and the stored preferences are checked. settle is called after every step, because results
 * arrive as work posted back to the main looper. openSearch must run first, since it confirms the
 * factory has switched to SEARCH before any query is set.
 */
package app.core

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.DeviceApps
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    /**
     * Twenty rounds of idling the main looper with a 50 ms real sleep between them, about one
     * second in all. This lets work finished on other threads post back and run. A single idle
     * would miss anything posted after it returns.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * The assertion fails the test early if the FAB did not put the factory into SEARCH. Later
     * queries would otherwise go to another adapter.
     */
    private fun openSearch(): HomeActivity {
        val activity = Start.openHome()
        activity.findViewById<android.view.View>(R.id.large_fab).performClick()
        settle()
        assertEquals(ActionType.SEARCH, LauncherApplication.from(activity).adapterFactory.currentType())
        return activity
    }

    @Test
    fun typingListsTheMatchingAppsAndSubmitClears() {
        val activity = openSearch()
        val searchView = activity.findViewById<SearchView>(R.id.toolbar_search_view)
        searchView.setQuery("ca", false)
        settle()
        val labels = Start.labels(activity)
        assertTrue(labels.toString(), labels.containsAll(listOf("Calculator", "Camera")))
        assertTrue(labels.toString(), listOf("Phone", "Messages", "Browser", "Notes").none { it in labels })

        // Submitting (second argument true) the same text is expected to clear the query in both
        // the factory and the view.
        searchView.setQuery("ca", true)
        settle()
        assertTrue(LauncherApplication.from(activity).adapterFactory.isEmptyQuery())
        assertEquals("", searchView.query.toString())
    }

    @Test
    fun theResultEnterOpensIsMarkedAndHiddenAppsAreDimmed() {
        val activity = Start.openHome()
        Touch.longPress(activity, "Browser")
        // Taps the last row of the long-press dialog's list, then "Hide from app list", so Browser
        // is hidden before search opens.
        Touch.dialog(activity).findViewById<RecyclerView>(R.id.recycler_view).run { getChildAt(childCount - 1).performClick() }
        Touch.settle()
        Touch.tapEntry(activity, "Hide from app list")
        activity.findViewById<View>(R.id.large_fab).performClick()
        settle()
        val searchView = activity.findViewById<SearchView>(R.id.toolbar_search_view)
        searchView.setQuery("ca", false)
        settle()
        // Narrowing from "ca" to "cam" leaves Camera as the match, and its row must be activated.
        searchView.setQuery("cam", false)
        settle()
        assertTrue(Touch.row(activity, "Camera").isActivated)

        searchView.setQuery("br", false)
        settle()
        val browser = Touch.row(activity, "Browser")
        // The row's alpha and its label's alpha are multiplied, so dimming on either view passes:
        // row 1.0 × label 0.5 or row 0.5 × label 1.0 both give 0.5.
        assertEquals(0.5f, browser.alpha * Touch.find(browser, "Browser")!!.alpha)
    }

    @Test
    fun anEmptyQueryListsTheAppsInstalledInTheLastDaysNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        fun install(packageName: String, label: String, time: Long) {
            DeviceApps.install(app, DeviceApps.App(packageName, label))
            // The install time is set on the shadow's package info after the install; Radio is
            // dated 3_600_000 ms, one hour, back.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(packageName).firstInstallTime = time
        }
        install("com.example.radio", "Radio", System.currentTimeMillis() - 3_600_000L)
        val activity = openSearch()
        // Maps is installed after search is open and is announced only by the broadcast, so the
        // launcher must pick it up live.
        install("com.example.maps", "Maps", System.currentTimeMillis())
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.maps", null)))
        settle()
        val searchView = activity.findViewById<SearchView>(R.id.toolbar_search_view)
        // Typing "m" and then clearing the text makes the empty-query list rebuild. The expected
        // order is Maps (installed now), then Radio (an hour old).
        searchView.setQuery("m", false)
        settle()
        searchView.setQuery("", false)
        settle()
        assertEquals(listOf("Maps", "Radio"), Start.labels(activity))
    }

    @Test
    fun typedCommandsChangeTheirSettingsAndUnknownOnesClearTheQuery() {
        val activity = openSearch()
        val launcher = LauncherApplication.from(activity)
        val searchView = activity.findViewById<SearchView>(R.id.toolbar_search_view)
        val prefs = launcher.prefs()

        // Each command must stay in the query while it is typed and must be cleared once
        // submitted.
        for (command in listOf("/nosuch", "/resize.x.1")) {
            searchView.setQuery(command, false)
            settle()
            assertTrue(command, !launcher.adapterFactory.isEmptyQuery())
            searchView.setQuery(command, true)
            settle()
            assertTrue(command, launcher.adapterFactory.isEmptyQuery())
        }

        // The current value is read with the same default the check uses. The assertion then only
        // requires that the value flipped, so it holds from either starting value.
        val round = prefs.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)
        searchView.setQuery("/roundicons", true)
        settle()
        assertNotEquals(round, prefs.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false))

        // last: the launcher restarts after it
        val bundling = prefs.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true)
        searchView.setQuery("/bundlecharacters", true)
        // idleFor advances the main looper's clock by three seconds and runs the delayed tasks
        // that fall due. settle only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNotEquals(bundling, prefs.getBoolean("dralalio.launcher.key.GROUP_SIMILAR_LETTERS", true))
    }
}
