/*
 * Checks the home screen on a phone-sized configuration. It covers which favourites a first start
 * shows. It also checks what happens after opening all apps, going back, and leaving and
 * returning: a favourite removed through the feed leaves home at once, and each tile still opens
 * the app whose label it shows.
 */
package dralalio.launcher.ui

import dralalio.launcher.DeviceApps
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = Start.PHONE_SCREEN)
class HomeScreenTest {
    @Test
    fun homeShowsTheFavoritesChosenOnFirstBoot() {
        val labels = Start.labels(Start.openHome())
        assertTrue(labels.toString(), labels.containsAll(listOf("Phone", "Messages", "Browser", "Camera")))
        assertTrue(labels.toString(), "Notes" !in labels)
    }

    @Test
    fun editsAfterLeavingAndReturningShowAtOnceAndTapsReachTheTileShown() {
        val activity = Start.openHome()
        LauncherApplication.from(activity).adapterFactory.onSwipeUp()
        Touch.settle()
        activity.onBackPressed()
        Start.leaveAndReturn(activity)

        // A favorite removed (the favorites editor's edit) goes at once, and a tap on each tile opens the app it shows.
        val launcher = LauncherApplication.from(activity)
        // Runs off the main thread and joins. Touch.settle then lets the change reach the tiles
        // shown.
        thread { launcher.feeds.favorites().removeAll(listOf(launcher.feeds.favorites().items.first { it.title == "Messages" })) }.join()
        Touch.settle()
        val shown = Start.labels(activity)
        assertTrue(shown.toString(), "Messages" !in shown && "Phone" in shown)
        for (app in DeviceApps.PHONE.filter { it.label in shown }) {
            Touch.tapRow(activity, app.label)
            // The label is the failure message, so a tile that opens another app's package names
            // itself.
            assertEquals(app.label, app.packageName, shadowOf(activity).nextStartedActivity.component!!.packageName)
        }
    }
}
