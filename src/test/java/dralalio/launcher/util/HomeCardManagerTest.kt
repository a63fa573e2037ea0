package dralalio.launcher.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import dralalio.launcher.Start
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeCardManagerTest {

    @Test
    fun updateCardOpensTheDownloadPageAndDefaultLauncherCardOpensHomeSettings() {
        // The device has another home app as its default.
        val app = RuntimeEnvironment.getApplication()
        val other = ComponentName("com.example.otherhome", "com.example.otherhome.Home")
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT); priority = 1000 })
        val home = Start.openHome()

        // The build's expiry has passed: the update card shows; its button opens the download page.
        home.rowWith("A new version of Launcher is available")!!.performClick()
        settle(1)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://updates.example/releases", page.dataString)

        (home.rowWith("Use Launcher as home app") ?: error(Start.describe(home))).performClick()
        settle(1)
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(app).nextStartedActivity.action)

        // There the user makes this launcher the home app: back on home, the card is gone.
        shadowOf(app.packageManager).removeActivity(other)
        Start.leaveAndReturn(home)
        assertNull(Start.describe(home), home.rowWith("Use Launcher as home app"))
    }
}
