package dralalio.launcher.settings

import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsScreen.idle
import dralalio.launcher.settings.SettingsScreen.tap
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun hideLabelsSwitchInNestedLookScreenIsStoredAndBackLeavesTheScreen() {
        val home = Start.openHome()
        assertTrue(Start.labels(home).contains("Phone"))
        val settings = SettingsScreen.open(home)
        tap(settings, settings.getString(R.string.pref_category_look))
        tap(settings, settings.getString(R.string.pref_advanced))
        tap(settings, settings.getString(R.string.pref_hide_favorites_labels))
        settings.onBackPressed()
        assertFalse(settings.isFinishing)
        val root = settings.findViewById<RecyclerView>(R.id.settings_recycler).also { SettingsScreen.layout(it) }
        assertTrue(SettingsScreen.texts(root).contains(settings.getString(R.string.pref_category_look)))
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        idle()
        assertTrue(LauncherApplication.get(home).preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
    }
}
