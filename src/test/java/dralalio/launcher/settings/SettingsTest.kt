package dralalio.launcher.settings

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.rowWith
import dralalio.launcher.viewWith
import dralalio.launcher.settings.SettingsScreen.idle
import dralalio.launcher.settings.SettingsScreen.tap
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun hideLabelsSwitchInNestedLookScreenHidesTheFavoritesLabelsAndBackLeavesTheScreen() {
        val home = Start.openHome()
        assertTrue(Start.labels(home).contains("Phone"))
        fun toggle(): SettingsActivity = SettingsScreen.open(home).also { settings ->
            tap(settings, settings.getString(R.string.pref_category_look))
            tap(settings, settings.getString(R.string.pref_advanced))
            tap(settings, settings.getString(R.string.pref_hide_favorites_labels))
        }
        val settings = toggle()
        settings.onBackPressed()
        assertFalse(settings.isFinishing)
        val root = settings.findViewById<RecyclerView>(R.id.settings_recycler).also { SettingsScreen.layout(it) }
        assertTrue(SettingsScreen.texts(root).contains(settings.getString(R.string.pref_category_look)))
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        idle()
        assertTrue(LauncherApplication.get(home).preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
        assertFalse(Start.labels(home).contains("Phone"))
        // Switched off again, the labels come back.
        toggle().finish()
        idle()
        assertTrue(Start.labels(home).contains("Phone"))
    }

    @Test
    fun darkTextModeChosenInSettingsGivesHomeTheDarkTextTheme() {
        val home = Start.openHome()
        assertEquals(Color.WHITE, textColor(home))
        val settings = SettingsScreen.open(home)
        tap(settings, settings.getString(R.string.pref_category_look))
        tap(settings, settings.getString(R.string.pref_advanced))
        tap(settings, settings.getString(R.string.pref_on_wallpaper_color_mode))
        tap(SettingsScreen.findList(ShadowDialog.getLatestDialog().window!!.decorView)!!, "Dark text")
        assertEquals(Color.BLACK, textColor(currentHome()))
        assertEquals(Color.BLACK, viewWith(currentHome().rowWith("Phone")!!, "Phone")!!.currentTextColor)
    }

    @Test
    @Config(shadows = [DeviceWallpaper::class])
    fun lightWallpaperAtStartGivesTheDarkTextThemeAndADarkOneTheLightText() {
        val wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
        fun wallpaper(color: Int) = wallpapers.setBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
        wallpaper(Color.WHITE)
        Start.openHome()
        idle()
        assertEquals(Color.BLACK, textColor(currentHome()))
        wallpaper(Color.BLACK)
        idle()
        assertEquals(Color.WHITE, textColor(currentHome()))
    }

    @Test
    fun wallpaperPickerAndBackgroundColourDialogOpenFromSettings() {
        val settings = SettingsScreen.open(Start.openHome())
        tap(settings, settings.getString(R.string.pref_category_look))
        tap(settings, settings.getString(R.string.wallpaper_button_text))
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        tap(settings, settings.getString(R.string.pref_background_color_mode))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /** The colour the home theme gives text drawn on the wallpaper. */
    private fun textColor(activity: Activity) = TypedValue().also { activity.theme.resolveAttribute(R.attr.onWallpaperColor, it, true) }.data

    /** The home activity shown now (a theme change recreates it). */
    private fun currentHome() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<HomeActivity>().last()
}
