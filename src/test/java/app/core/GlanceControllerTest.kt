/*
 * Checks the home header: the clock and battery level it shows, and the weather. The weather stays
 * off without pro, appears once a verified purchase is stored, and is redrawn when the unit
 * setting changes. Settings are written straight into the launcher's preferences, and each test
 * then waits for the labels that should follow. The weather server URL the preferences point at
 * comes from WeatherServerStandIn.start().
 */
package app.core

import android.content.Intent
import android.os.BatteryManager
import androidx.core.content.edit
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settle
import dralalio.launcher.stub.WeatherServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class GlanceControllerTest {

    @Test
    fun headerShowsTheTimeAndTheDevicesBatteryLevel() {
        // The sticky broadcast is sent before home opens, so it is already there at start; level
        // 80 of scale 100 is expected as 80%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val home = Start.openHome()

        // The battery is shown behind the gate (here the legacy allowance); the header row is redrawn.
        LauncherApplication.from(home).preferences.edit {
            putBoolean("dralalio.launcher.key.SHOW_BATTERY", true).putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true)
        }
        settle(2) { "80%" in Start.labels(home) }
        // The regex matches a clock at the start of any label, such as 9:05 or 21:05.
        assertTrue(Start.describe(home), Start.labels(home).any { Regex("^\\d{1,2}:\\d{2}").containsMatchIn(it) })
        assertTrue(Start.describe(home), "80%" in Start.labels(home))
    }

    @Test
    fun headerShowsTheWeatherOnlyBehindTheGate() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)

        // Without pro, weather stays off whatever the settings say.
        launcher.preferences.edit {
            putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true)
            putString("dralalio.launcher.key.WEATHER_LATITUDE", "48.0").putString("dralalio.launcher.key.WEATHER_LONGITUDE", "10.0")
            putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true)
            putString("dralalio.launcher.key.WEATHER_SERVER_URL", WeatherServerStandIn.start())
        }
        settle(1)
        // Without pro, no weather controller exists and the glance info holds two nulls.
        assertNull(launcher.glanceController.weatherController)
        assertEquals(GlanceController.GlanceInfo(null, null), launcher.glanceController.glanceInfo)

        // Behind the gate: a verified purchase stored (its JWT is the account's token) and the legacy allowance; 30 - 24 + 0.2 = 6.2 °C.
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        launcher.preferences.edit { putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true) }
        launcher.glanceController.refreshWeather()
        settle(10) { Start.labels(home).any { it.startsWith("6°C") } }
        assertTrue(Start.describe(home), Start.labels(home).any { it.startsWith("6°C") })
        // A fetched forecast is expected to be kept in preferences under WEATHER_CACHE.
        assertNotNull(launcher.preferences.getString("dralalio.launcher.key.WEATHER_CACHE", null))
    }

    @Test
    fun headerRedrawsTheTemperatureInTheUnitsChosen() {
        val home = Start.openHome()
        val launcher = LauncherApplication.from(home)
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        // Pro is waited for before the weather settings are written, and WEATHER_ENABLED goes in
        // the same edit as the coordinates, units and server URL.
        settle(5) { launcher.purchaseModel.state.isPro }
        launcher.preferences.edit {
            putString("dralalio.launcher.key.WEATHER_LATITUDE", "48.0").putString("dralalio.launcher.key.WEATHER_LONGITUDE", "10.0")
            putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true).putString("dralalio.launcher.key.WEATHER_SERVER_URL", WeatherServerStandIn.start())
            putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true)
        }
        settle(10) { Start.labels(home).any { it.startsWith("6°C") } }
        // 6.2 °C is 43 °F.
        launcher.preferences.edit { putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", false) }
        settle(2) { Start.labels(home).any { it.startsWith("43°F") } }
        assertTrue(Start.describe(home), Start.labels(home).any { it.startsWith("43°F") })
    }
}
