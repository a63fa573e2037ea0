/*
 * Drives the favorites editor on a started home screen through the Touch helpers. A long press on
 * a favorite opens its options, "Edit favorites" opens a selectable list, each row tap toggles a
 * selection, and the large floating button applies it. One test adds two apps and reads the home
 * labels back. The other deselects everything and checks that the favorites are left as they were.
 */
package app.core

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The 1400dp-tall screen lets more of the list's rows be laid out as views at once, so the label
 * lookups can reach them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class AddToFavoritesPreferenceTest {

    @Test
    fun favoritesEditorAddsTwoAppsToHome() {
        val activity = Start.openHome()
        Touch.longPress(activity, "Messages")
        Touch.tapEntry(activity, "Edit favorites")
        Touch.tapRow(activity, "Notes")
        Touch.tapRow(activity, "Calculator")
        // The four current favorites start out selected, so tapping two more apps gives 4 + 2 = 6.
        assertEquals("6 selected", activity.findViewById<TextView>(R.id.toolbar_text).text.toString())
        activity.findViewById<View>(R.id.large_fab).performClick()
        Touch.settle()
        val home = Start.labels(activity)
        assertEquals(home.toString(), listOf("Messages", "Camera", "Browser", "Phone", "Notes", "Calculator"), home.takeLast(6))
    }

    @Test
    fun nothingSelectedShowsADialogAndKeepsTheFavorites() {
        val activity = Start.openHome()
        val favorites = LauncherApplication.from(activity).feeds.favorites()
        // toList copies the items, so the final comparison is against the favorites as they were
        // before the editor opened.
        val before = favorites.items.toList()
        Touch.longPress(activity, "Messages")
        Touch.tapEntry(activity, "Edit favorites")
        for (app in before.map { it.title.toString() }) Touch.tapRow(activity, app)
        activity.findViewById<View>(R.id.large_fab).performClick()
        Touch.settle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(before, favorites.items)
    }
}
