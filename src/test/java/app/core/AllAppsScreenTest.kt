/*
 * Checks two things: a swipe up on home switches the launcher to the all-apps list, sorted by
 * label with a letter row before each initial, and back returns to home.
 */
package app.core

import android.os.Looper
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AllAppsScreenTest {
    /**
     * Idles the main looper twenty times with 50 ms pauses, about one second in all, so results
     * posted back to the main thread during the pauses get run.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun swipeUpListsTheAppsInLabelOrderWithLettersAndBackReturnsHome() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        assertTrue(launcher.adapterFactory.onSwipeUp())
        settle()
        assertEquals(ActionType.ALL, launcher.adapterFactory.currentType())
        val labels = Start.labels(activity)
        assertEquals(listOf("B", "Browser", "C", "Calculator", "Camera", "M", "Messages", "N", "Notes"), labels.take(9))

        activity.onBackPressed()
        settle()
        assertEquals(ActionType.HOME, launcher.adapterFactory.currentType())
    }
}
