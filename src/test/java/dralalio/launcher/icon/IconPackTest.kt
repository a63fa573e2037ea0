/*
 * Tests icon packs end to end on the home screen: choosing a pack in settings, a pack asking
 * through an intent to be applied, and a per-app icon picked from a pack. Each test installs
 * DeviceIconPack, mapping the Phone and Camera components to two of the launcher's drawables, and
 * then opens home. Changes are detected two ways: by the Phone icon bytes stored in the database,
 * and by the pixels of the Phone tile drawn at 48×48.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.DeviceIconPack
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class IconPackTest {
    private val phone = ComponentName("com.example.dialer", "com.example.dialer.MainActivity")
    private val camera = ComponentName("com.example.camera", "com.example.camera.MainActivity")

    private fun openHome(): HomeActivity {
        // The pack must be installed before Start.openHome, so the launcher sees it among the
        // installed apps.
        DeviceIconPack.install(RuntimeEnvironment.getApplication(), mapOf(phone to R.drawable.ic_google, camera to R.drawable.ic_dots_icon_pack))
        return Start.openHome()
    }

    private fun icon(home: HomeActivity): ByteArray? {
        val launcher = LauncherApplication.get(home)
        var icon: ByteArray? = null
        // The row is looked up by package, class and the user's serial number. The read runs on a
        // joined thread, away from the main thread.
        thread { icon = launcher.database.appDao().getIcon(phone.packageName, phone.className, launcher.users.getSerialNumberForUser(launcher.user)) }.join()
        return icon
    }

    /** The Phone tile's icon as home shows it. */
    private fun tile(home: HomeActivity): Bitmap {
        val drawable = Touch.row(home, "Phone").findViewById<ImageView>(R.id.icon_image_view).drawable
        // Drawing at a fixed 48×48 lets sameAs compare the two tiles pixel by pixel.
        return Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).also { drawable.setBounds(0, 0, 48, 48); drawable.draw(Canvas(it)) }
    }

    /**
     * The latest dialog is the one the last settings tap opened.
     */
    private fun dialogList() = SettingsScreen.findList(ShadowDialog.getLatestDialog().window!!.decorView)!!

    @Test
    fun packChosenInSettingsChangesTheAppsItListsAndNoneRestoresThem() {
        val home = openHome()
        val settings = SettingsScreen.open(home)
        SettingsScreen.tap(settings, settings.getString(R.string.pref_category_look))
        // Opens the icon-pack preference, taps the entry with the given label, then lets the
        // change settle.
        fun pick(label: String) {
            SettingsScreen.tap(settings, settings.getString(R.string.pref_icon_pack))
            SettingsScreen.tap(dialogList(), label)
            repeat(5) { SettingsScreen.idle() }
        }
        val before = icon(home)
        val shown = tile(home)
        // The pro-only dots pack stays locked without pro
        pick(home.getString(R.string.icon_pack_dots))
        // Without pro, picking the dots pack only shows the pro-required toast and leaves the
        // stored icon as it was.
        assertEquals(home.getString(R.string.purchase_pro_required, home.getString(R.string.purchase_pro_title)), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(before, icon(home))
        pick(DeviceIconPack.LABEL)
        // The square pack maps Phone, so its stored icon and drawn tile both change. Choosing none
        // then restores both to the original.
        assertFalse(before contentEquals icon(home))
        assertFalse(shown.sameAs(tile(home)))
        pick(home.getString(R.string.icon_pack_none))
        assertArrayEquals(before, icon(home))
        assertTrue(shown.sameAs(tile(home)))
    }

    @Test
    fun packAskingToBeAppliedShowsItselfAndItsButtonAppliesIt() {
        val home = openHome()
        val before = icon(home)
        val action = Intent("dralalio.launcher.APPLY_ICON_PACK")
        // The activity receives the apply action with the pack's package as the "packageName"
        // extra.
        val apply = Robolectric.buildActivity(ApplyIconPackActivity::class.java, Intent(action).putExtra("packageName", DeviceIconPack.PACKAGE)).setup().get()
        Touch.settle()
        assertEquals(DeviceIconPack.LABEL, apply.findViewById<TextView>(R.id.content_text_view).text.toString())
        assertNotNull(apply.findViewById<ImageView>(R.id.icon_image_view).drawable)
        apply.findViewById<TextView>(R.id.button_positive).performClick()
        // The positive button applies the pack and finishes the screen.
        repeat(5) { SettingsScreen.idle() }
        assertTrue(apply.isFinishing)
        assertFalse(before contentEquals icon(home))

        // A missing extra or a package that isn't installed: the error shows and the screen closes
        for (refused in listOf(action, Intent(action).putExtra("packageName", "com.example.none"))) {
            // Clearing the toasts ensures the message checked belongs to this intent.
            ShadowToast.reset()
            // Only create runs, because a refused intent finishes the screen from within onCreate.
            assertTrue(Robolectric.buildActivity(ApplyIconPackActivity::class.java, refused).create().get().isFinishing)
            assertEquals(home.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun iconPickedFromAPackShowsOnThatAppsTileAndOutlivesPackChanges() {
        val home = openHome()
        val shown = tile(home)
        Touch.longPress(home, "Phone")
        val options = Touch.dialog(home).findViewById<RecyclerView>(R.id.recycler_view)
        // The last entry of Phone's options list opens the next step of the menu, where the edit
        // entry is then tapped.
        options.getChildAt(options.childCount - 1).performClick()
        Touch.settle()
        Touch.tapEntry(home, home.getString(R.string.app_options_edit_icon_or_name))
        SettingsScreen.tap(dialogList(), DeviceIconPack.LABEL)
        Touch.settle()
        // The list shows the pack's drawable list in its order, with "icon_<id>" names.
        assertEquals(listOf("icon_${R.drawable.ic_google}", "icon_${R.drawable.ic_dots_icon_pack}"), Start.labels(home))
        // The search field finds the pack's icons by name
        // (focus came to the field as it showed; the user's tap gives it focus again)
        home.findViewById<SearchView>(R.id.toolbar_search_view).apply { clearFocus(); requestFocus(); Touch.settle(); setQuery("${R.drawable.ic_dots_icon_pack}", false) }
        // The query is the dots icon's id, which matches only "icon_<that id>" among the two
        // names.
        Touch.settle()
        assertEquals(listOf("icon_${R.drawable.ic_dots_icon_pack}"), Start.labels(home))
        Touch.tapRow(home, "icon_${R.drawable.ic_dots_icon_pack}")
        // Tapping the icon stores it as Phone's own icon, so the tile changes.
        repeat(5) { SettingsScreen.idle() }
        val custom = tile(home)
        assertFalse(shown.sameAs(custom))

        // Choosing a pack, then none, leaves the app's own choice
        val launcher = LauncherApplication.get(home)
        // Setting the pack and then none must both leave the tile showing the icon picked for the
        // app.
        for (pack in listOf(IconPackInfo(DeviceIconPack.PACKAGE, DeviceIconPack.LABEL), null)) {
            launcher.iconPacks.setIconPack(launcher, pack)
            repeat(5) { SettingsScreen.idle() }
            assertTrue(custom.sameAs(tile(home)))
        }
    }
}
