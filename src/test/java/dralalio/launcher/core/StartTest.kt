/*
 * Runs the launcher application's startup against installed fake apps and checks what it stores.
 * It also checks that an older stored version triggers the preference migrations. Both tests poll
 * the main looper until a preference shows startup finished, then read the results.
 */
package dralalio.launcher.core

import android.os.Looper
import android.preference.PreferenceManager
import dralalio.launcher.DeviceApps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Polls at most 200 times with 50 ms sleeps, about 10 seconds, and returns as soon as until()
     * holds. It returns silently on timeout, so the asserts that follow report the failure.
     */
    private fun settle(until: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    /**
     * The read runs on a separate thread that is joined, so it never runs on the main thread. The
     * result is handed back through a captured variable.
     */
    private fun <T> offMain(read: () -> T): T {
        var result: T? = null
        thread { result = read() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun firstStartStoresEveryLaunchableAppTheVersionAndTheFavorites() {
        DeviceApps.install(app, *DeviceApps.PHONE)
        val launcher = LauncherApplication.from(app)
        // BOOT_STATE reaching 1 marks the end of the first start.
        settle { prefs.getInt("dralalio.launcher.key.BOOT_STATE", 0) == 1 }

        val rows = offMain { launcher.database.appDao().getAll().map { it.title } }
        assertEquals(DeviceApps.PHONE.map { it.label }.sorted(), rows.sorted())
        assertEquals(381, prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0))
        // Of the six phone apps, the four with these labels are expected as favorites. Notes and
        // Calculator are not among them.
        assertEquals(listOf("Phone", "Messages", "Browser", "Camera").sorted(), launcher.feeds.favorites().items.map { it.title }.sorted())
    }

    @Test
    fun anOlderStoredVersionRunsTheMigrationsAndStoresTheNewVersion() {
        // commit writes synchronously, so the launcher sees version 289 and the old LIMIT key when
        // it starts.
        prefs.edit().putInt("dralalio.launcher.key.VERSION_NAME", 289)
            .putBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", true).commit()
        LauncherApplication.from(app)
        settle { prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0) == 381 }

        assertEquals(381, prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0))
        // The migration is expected to turn LIMIT_MOST_USED_APPS=true into
        // SHOW_MOST_USED_APPS=false and delete the old key.
        assertFalse(prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true))
        assertFalse(prefs.contains("dralalio.launcher.key.LIMIT_MOST_USED_APPS"))
    }
}
