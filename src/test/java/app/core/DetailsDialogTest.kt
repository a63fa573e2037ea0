/*
 * Exercises the options dialog that a long press on an app opens, from home, from all apps and
 * from search, through the Touch and Start helpers. Each action is checked by what it changes: the
 * labels on screen, the launcher's favorites and media feeds, the next started activity, or the
 * name field's typeface. A rename is typed into the dialog's label field and committed by a tap
 * outside. One test then reloads the favorites with layout.reset() and sync() to show the new name
 * is read back from storage.
 */
package app.core

import android.graphics.Typeface
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.Touch
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.purchase.ui.PurchaseProActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 1400dp height lets more of each list's rows be laid out as views at once, where the label
 * lookups search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class DetailsDialogTest {

    @Test
    fun longPressOpensTheOptionsWhoseActionsChangeHome() {
        val activity = Start.openHome()

        // Remove from favorites
        Touch.longPress(activity, "Phone")
        // The dialog's label field opens holding the app's current label.
        assertEquals("Phone", Touch.labelField(activity).text.toString())
        Touch.tapEntry(activity, "Remove from favorites")
        // Start.labels is passed as the assertion message, so a failure shows what the screen
        // held.
        assertFalse(Start.labels(activity).toString(), "Phone" in Start.labels(activity))

        // Rename, then an empty label restores the app's own
        Touch.longPress(activity, "Browser")
        Touch.labelField(activity).apply { requestFocus(); setText("Web") }
        Touch.tapOutside(activity)
        assertTrue(Start.labels(activity).toString(), "Web" in Start.labels(activity) && "Browser" !in Start.labels(activity))
        Touch.longPress(activity, "Web")
        // An empty label is expected to bring back the app's own label, "Browser", rather than
        // store a blank name.
        Touch.labelField(activity).apply { requestFocus(); setText("") }
        Touch.tapOutside(activity)
        assertTrue(Start.labels(activity).toString(), "Browser" in Start.labels(activity) && "Web" !in Start.labels(activity))

        // "More" shows the rarer options. The music switch is pro only: without pro it opens the pro screen, media apps unchanged
        Touch.longPress(activity, "Messages")
        // The last laid-out row of the options list is the "More" entry that reveals the rarer
        // options.
        Touch.dialog(activity).findViewById<RecyclerView>(R.id.recycler_view).run { getChildAt(childCount - 1).performClick() }
        Touch.settle()
        Touch.tapEntry(activity, "Music")
        // nextStartedActivity takes the intent the tap started; it is expected to name
        // PurchaseProActivity because no purchase is stored in this test.
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(LauncherApplication.from(activity).feeds.mediaApps().items.isEmpty())

        // Hiding from the app list takes it out of all apps
        Touch.longPress(activity, "Camera")
        val options = Touch.dialog(activity).findViewById<RecyclerView>(R.id.recycler_view)
        options.getChildAt(options.childCount - 1).performClick()
        Touch.settle()
        Touch.tapEntry(activity, "Hide from app list")
        val launcher = LauncherApplication.from(activity)
        launcher.adapterFactory.onSwipeUp()
        Touch.settle()
        // Notes is checked too, so the assertion shows that the all-apps list is drawn and only
        // Camera is missing.
        assertTrue(Start.labels(activity).toString(), "Notes" in Start.labels(activity) && "Camera" !in Start.labels(activity))
    }

    @Test
    fun aRenameShowsInAllAppsAndSearchAndHoldsAfterTheFavoritesReload() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        Touch.longPress(activity, "Camera")
        Touch.labelField(activity).apply { requestFocus(); setText("Photo Box") }
        Touch.tapOutside(activity)
        // The favorites loaded from the database, as at the next boot
        launcher.layout.reset()
        launcher.layout.sync()
        assertTrue(launcher.feeds.favorites().items.any { it.title == "Photo Box" })
        launcher.adapterFactory.onSwipeUp()
        Touch.settle()
        assertTrue(Start.labels(activity).toString(), "Photo Box" in Start.labels(activity) && "Camera" !in Start.labels(activity))
        activity.onBackPressed()
        activity.findViewById<View>(R.id.large_fab).performClick()
        // With submit false, setQuery only changes the query text; the lowercase "box" is expected
        // to find "Photo Box".
        activity.findViewById<SearchView>(R.id.toolbar_search_view).setQuery("box", false)
        Touch.settle()
        assertTrue(Start.labels(activity).toString(), "Photo Box" in Start.labels(activity))
    }

    @Test
    fun longPressInSearchAndInAllAppsOpensTheAppsOptions() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        activity.findViewById<View>(R.id.large_fab).performClick()
        activity.findViewById<SearchView>(R.id.toolbar_search_view).setQuery("notes", false)
        Touch.settle()
        Touch.longPress(activity, "Notes")
        Touch.tapEntry(activity, "Hide from app list")
        launcher.screenHost.clear()
        launcher.adapterFactory.onSwipeUp()
        Touch.settle()
        // Notes was hidden from within search, so all apps is expected to lack it.
        assertFalse(Start.labels(activity).toString(), "Notes" in Start.labels(activity))
        // This long press happens in all apps, so adding to favorites is checked from that list
        // too.
        Touch.longPress(activity, "Calculator")
        Touch.tapEntry(activity, "Add to favorites")
        assertTrue(launcher.feeds.favorites().items.any { it.title == "Calculator" })
    }

    @Test
    fun theNameFieldShowsTheImportedFont() {
        val activity = Start.openHome()
        val launcher = LauncherApplication.from(activity)
        val uri = Uri.parse("content://fonts/Arvo-Bold.ttf")
        // registerInputStream gives the shadow content resolver the bundled test font for this
        // content URI, so importFont can read it.
        shadowOf(activity.contentResolver).registerInputStream(uri, javaClass.getResourceAsStream("/fonts/Arvo-Bold.ttf"))
        assertTrue(launcher.fontManager.importFont(uri))
        Touch.longPress(activity, "Phone")
        // The field is expected to use the imported typeface in its bold style.
        assertEquals(Typeface.create(launcher.fontManager.currentTypeface, Typeface.BOLD), Touch.labelField(activity).typeface)
    }
}
