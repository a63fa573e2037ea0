package dralalio.launcher.util

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.widget.TextView
import androidx.core.content.edit
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.Start
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import dralalio.launcher.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

    @Test
    fun weatherWithoutAPlaceShowsTheEnterLocationCardWhichOpensTheChooser() {
        // Weather is on (behind the gate, here the legacy allowance) and no place is saved.
        val prefs = LauncherApplication.from(RuntimeEnvironment.getApplication()).preferences
        prefs.edit { putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true).putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true) }
        val home = Start.openHome()
        val card = home.getString(R.string.weather_enter_location)
        home.rowWith(card)!!.performClick()
        settle(1)
        val chooser = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(home.getString(R.string.pref_weather_location), chooser.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text.toString())
        chooser.dismiss()

        // A place saved: back on home, the card is gone; the place forgotten, it shows again at once.
        prefs.edit { putString("dralalio.launcher.key.WEATHER_LATITUDE", "48.0").putString("dralalio.launcher.key.WEATHER_LONGITUDE", "10.0") }
        Start.leaveAndReturn(home)
        assertNull(Start.describe(home), home.rowWith(card))
        home.type("/clearlocation")
        LauncherApplication.from(home).screenHost.clear()
        settle(1)
        assertNotNull(Start.describe(home), home.rowWith(card))

        // Without the gate there is no weather, and no card.
        prefs.edit { putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", false) }
        settle(1)
        assertNull(Start.describe(home), home.rowWith(card))
    }
}
