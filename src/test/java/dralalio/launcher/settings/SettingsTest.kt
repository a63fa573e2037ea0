/*
 * Checks that choices made in the settings screen reach the home screen. Each test opens settings
 * from home, taps down to a row by its text and changes it. It then backs out, idles, and reads
 * home's views, theme or preferences. Theme changes recreate home, so those tests look up the
 * resumed HomeActivity anew. Wallpaper colours come from the DeviceWallpaper shadow, and pro-only
 * rows from a purchase row written to the table.
 */
package dralalio.launcher.settings

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.Settings
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.core.PurchaseDao
import app.core.ResourceItem
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.rowWith
import dralalio.launcher.settle
import dralalio.launcher.type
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
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun hideLabelsSwitchInNestedLookScreenHidesTheFavoritesLabelsAndBackLeavesTheScreen() {
        val home = Start.openHome()
        assertTrue(Start.labels(home).contains("Phone"))
        // Opens a fresh settings screen each call and goes look, advanced, switch. So each call
        // flips hide-labels once, and the second call turns it back off.
        fun toggle(): SettingsActivity = SettingsScreen.open(home).also { settings ->
            tap(settings, settings.getString(R.string.pref_category_look))
            tap(settings, settings.getString(R.string.pref_advanced))
            tap(settings, settings.getString(R.string.pref_hide_favorites_labels))
        }
        val settings = toggle()
        // The first back leaves the nested screen for the top list without finishing the activity.
        // Only the second back finishes it.
        settings.onBackPressed()
        assertFalse(settings.isFinishing)
        val root = settings.findViewById<RecyclerView>(R.id.settings_recycler).also { SettingsScreen.layout(it) }
        assertTrue(SettingsScreen.texts(root).contains(settings.getString(R.string.pref_category_look)))
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        idle()
        // The switch is stored under this preference key, and home reads it once idle.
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
        // The colour mode choices show in a dialog, so its list is found inside the dialog's
        // window.
        tap(SettingsScreen.findList(ShadowDialog.getLatestDialog().window!!.decorView)!!, "Dark text")
        // The mode change recreates home, so the resumed instance is read. The favourite's label
        // view must follow the theme too.
        assertEquals(Color.BLACK, textColor(currentHome()))
        assertEquals(Color.BLACK, viewWith(currentHome().rowWith("Phone")!!, "Phone")!!.currentTextColor)
    }

    @Test
    @Config(shadows = [DeviceWallpaper::class])
    fun lightWallpaperAtStartGivesTheDarkTextThemeAndADarkOneTheLightText() {
        // With the DeviceWallpaper shadow, setting a bitmap reports its colours and notifies
        // listeners, so a running home can react.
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

    @Test
    fun iconSizeChosenInSettingsSizesTheIconsOnHomeAndInAllApps() {
        val home = Start.openHome()
        fun iconWidth(label: String) = home.rowWith(label)!!.findViewById<View>(R.id.icon_image_view).width
        val width = iconWidth("Phone")
        val settings = SettingsScreen.open(home)
        tap(settings, settings.getString(R.string.pref_category_look))
        val list = settings.findViewById<RecyclerView>(R.id.settings_recycler)
        // The icon size row is found by its title and holds a bar in map_widget_frame, driven by
        // keys rather than touch.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { settings.getString(R.string.pref_icon_size) in SettingsScreen.texts(it) }
        val bar = row.findViewById<ViewGroup>(R.id.map_widget_frame).getChildAt(0)
        // Six right-arrow key presses move the bar's value up.
        repeat(6) { bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        // Two backs leave the look screen and close settings, so home applies the new size.
        repeat(2) { settings.onBackPressed() }
        idle()
        // Expects width * 18 / 12 with the multiply first, so nothing is lost before dividing. For
        // example, a 96 px icon becomes 144 px.
        assertEquals(width * 18 / 12, iconWidth("Phone"))
        // Swiping up opens all apps, where icons must take the same size.
        LauncherApplication.get(home).adapterFactory.onSwipeUp()
        settle(5) { home.rowWith("Calculator") != null }
        assertEquals(width * 18 / 12, iconWidth("Calculator"))
    }

    @Test
    fun clockDateAndAmPmSwitchesShowOrHideTheirPartOfTheHeader() {
        // Forcing the 12-hour format makes the clock show an AM or PM part, which the "M" checks
        // detect.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "12")
        val home = Start.openHome()
        fun clock() = home.findViewById<TextView>(R.id.clock_view)
        // Each call opens settings anew and goes features, then home widget. It taps the named
        // switches, then backs out three levels so settings close.
        fun switch(vararg names: Int) = SettingsScreen.open(home).run {
            tap(this, getString(R.string.pref_category_features))
            tap(this, getString(R.string.pref_category_home_widget))
            names.forEach { tap(this, getString(it)) }
            repeat(3) { onBackPressed() }
            idle()
        }
        assertTrue(clock().text.toString(), clock().text.contains("M"))
        switch(R.string.pref_show_am_pm, R.string.pref_show_date)
        assertFalse(clock().text.toString(), clock().text.contains("M"))
        assertEquals(View.GONE, home.findViewById<View>(R.id.date_view).visibility)
        switch(R.string.pref_show_clock)
        assertEquals(View.GONE, clock().visibility)
    }

    @Test
    fun hideScrollbarSwitchHidesTheHomeScrollbar() {
        val home = Start.openHome()
        val handle = home.findViewById<View>(R.id.scrollbar_handle)
        assertEquals(View.VISIBLE, handle.visibility)
        val settings = SettingsScreen.open(home)
        tap(settings, settings.getString(R.string.pref_category_look))
        tap(settings, settings.getString(R.string.pref_advanced))
        tap(settings, settings.getString(R.string.pref_hide_scrollbar))
        repeat(2) { settings.onBackPressed() }
        idle()
        assertEquals(View.INVISIBLE, handle.visibility)
    }

    @Test
    fun weatherRowsUnlockOnceProIsVerifiedWhileSettingsAreOpen() {
        val home = Start.openHome()
        val launcher = LauncherApplication.get(home)
        val settings = SettingsScreen.open(home)
        // Inserted with settings already open, so the weather rows must unlock on the model's
        // change, not at opening.
        thread { PurchaseDao(launcher.database).insertAll(listOf(ResourceItem("t", "pro", 1L, "o", "jwt-token", 0x03))) }.join()
        settle(5) { launcher.purchaseModel.state.isProUser }
        // Walks from the top list to the weather screen each time and returns every text shown
        // after layout.
        fun weatherRows(): List<String> {
            tap(settings, settings.getString(R.string.pref_category_features))
            tap(settings, settings.getString(R.string.pref_category_home_widget))
            tap(settings, settings.getString(R.string.pref_weather))
            return SettingsScreen.texts(settings.findViewById<RecyclerView>(R.id.settings_recycler).also { SettingsScreen.layout(it) })
        }
        assertTrue(weatherRows().contains(settings.getString(R.string.pref_weather_units)))
        // Cleared again: the weather row is the locked one.
        home.type("/clearpurchases")
        settle(5) { !launcher.purchaseModel.state.isProUser }
        assertFalse(weatherRows().contains(settings.getString(R.string.pref_weather_units)))
    }

    /** The colour the home theme gives text drawn on the wallpaper. */
    private fun textColor(activity: Activity) = TypedValue().also { activity.theme.resolveAttribute(R.attr.onWallpaperColor, it, true) }.data

    /** The home activity shown now (a theme change recreates it). */
    private fun currentHome() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<HomeActivity>().last()
}
