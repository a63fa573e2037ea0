/*
 * Robolectric tests for home widgets: the picker reached through settings, binding either directly
 * or through the system bind screen, resize, fill screen, removal, typed widget commands, and safe
 * mode. installProviders registers three providers with the shadow AppWidgetManager. widgetRow
 * finds the home row whose holder is a HomeWidgetViewHolder, and storedWidgets reads the widget
 * table on a joined worker thread. Heights are compared in pixels against dp values, which match
 * at Robolectric's default density of one pixel per dp.
 */
package app.core

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.Start
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.settings.SettingsScreen
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.HomeWidgetViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    /**
     * Both getters fetch again on each access, so they always refer to the current application's
     * manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** The device's widget providers (in apps [Start.openHome] installs): one in Calculator, two in Notes. */
    private fun installProviders(allowedToBind: Boolean) {
        widgets.setAllowedToBindAppWidgets(allowedToBind)
        widgets.addInstalledProvider(provider("com.example.calculator", "CalcWidget", "Calc", 250, 110))
        widgets.addInstalledProvider(provider("com.example.notes", "NoteWidget", "Note", 110, 40))
        widgets.addInstalledProvider(provider("com.example.notes", "NoteListWidget", "Note list", 250, 180))
    }

    /**
     * Minimum and minimum-resize sizes are set equal. getApplicationInfo throws if the package is
     * not installed, so home must be opened before providers are added.
     */
    private fun provider(pkg: String, cls: String, label: String, width: Int, height: Int) = AppWidgetProviderInfo().apply {
        provider = ComponentName(pkg, "$pkg.$cls")
        minWidth = width; minHeight = height; minResizeWidth = width; minResizeHeight = height
        providerInfo = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.$cls"; nonLocalizedLabel = label
            applicationInfo = app.packageManager.getApplicationInfo(pkg, 0)
        }
    }

    /**
     * Each round moves the looper clock on by 20 ms and then sleeps 30 ms of real time. Ten rounds
     * give 200 ms of looper time.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(30) }

    /**
     * Returns the first TextView, depth-first, whose text equals text exactly. It ignores
     * visibility, unlike the text collectors in the other tests.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Walks up the parents to the first clickable view. It requires such an ancestor below the
     * root, since the cast fails on a parent that is not a View.
     */
    private fun clickable(view: View): View = if (view.isClickable) view else clickable(view.parent as View)

    private fun tap(home: HomeActivity, text: String) {
        clickable(find(home.rootView, text) ?: throw AssertionError("no $text")).performClick()
        settle()
    }

    private fun list(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Only attached children are searched, so a widget row scrolled out of the list is not found.
     */
    private fun widgetRow(home: HomeActivity): View? = list(home).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildViewHolder(it) is HomeWidgetViewHolder }
    }

    /** Home -> settings -> Features -> Home widget -> Widgets. */
    private fun openPicker(home: HomeActivity) {
        val settings = SettingsScreen.open(home)
        SettingsScreen.tap(settings, settings.getString(R.string.pref_category_features))
        clickable(find(settings.window.decorView, settings.getString(R.string.pref_category_home_widget))!!).performClick()
        settle()
        clickable(find(settings.window.decorView, home.getString(R.string.widget_picker_title))!!).performClick()
        settle()
        // Choosing Widgets must finish the settings activity, which leaves the picker on home.
        assertTrue(settings.isFinishing)
    }

    private fun storedWidgets(home: HomeActivity): List<WidgetEntry> {
        var rows = emptyList<WidgetEntry>()
        thread { rows = LauncherApplication.from(home).database.widgetDao().getAll() }.join()
        return rows
    }

    private fun drag(handle: View, dy: Float) {
        // Each event has down and event times of 0 and x = 10. Only y changes: 0 on down, then dy
        // / 2 and dy on the moves, and dy on up.
        fun touch(action: Int, y: Float) = handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_MOVE, dy / 2)
        touch(MotionEvent.ACTION_MOVE, dy)
        touch(MotionEvent.ACTION_UP, dy)
        settle()
    }

    @Test
    fun pickedWidgetLandsOnHomeIsResizedFillsTheScreenAndIsRemoved() {
        val home = Start.openHome()
        installProviders(allowedToBind = true)
        openPicker(home)
        val picker = Start.labels(home)
        // Each app shows with a count of its widgets: Calculator has one, Notes has two.
        assertTrue(picker.toString(), picker.containsAll(listOf("Calculator", "1 widget", "Notes", "2 widgets")))

        tap(home, "Calculator")
        val row = widgetRow(home) ?: throw AssertionError("no widget on home: " + Start.labels(home))
        // 110 is Calc's minimum height, which is 110 px at one pixel per dp.
        assertEquals(110, row.height)
        assertEquals(listOf("Calc"), storedWidgets(home).map { it.title })

        // Resize: drag the widget's handle down 100 px, then close the sheet.
        row.performLongClick()
        settle()
        tap(home, home.getString(R.string.app_options_widget_resize))
        val sheet = home.rootView.getChildAt(home.rootView.childCount - 1)
        drag(sheet.findViewById(R.id.resize_handle_widget), 100f)
        // 110 px plus the 100 px drag gives 210.
        assertEquals(210, widgetRow(home)!!.height)
        sheet.findViewById<View>(R.id.dismiss_view).performClick()
        settle()
        // The stored height is checked only after the sheet has been dismissed.
        assertEquals(210, storedWidgets(home).single().minHeightDp)

        // Fill screen: the widget runs edge to edge.
        widgetRow(home)!!.performLongClick()
        settle()
        tap(home, home.getString(R.string.app_options_widget_fill_screen))
        clickable(home.findViewById(R.id.fill_screen_container)).performClick()
        settle()
        // Fill screen is shown by a start margin of 0 on the row and by mode 1 in the stored
        // entry.
        assertEquals(0, (widgetRow(home)!!.layoutParams as ViewGroup.MarginLayoutParams).marginStart)
        assertEquals(1, storedWidgets(home).single().mode)
        home.onBackPressed()
        settle()

        // Remove.
        widgetRow(home)!!.performLongClick()
        settle()
        tap(home, home.getString(R.string.app_options_widget_remove))
        assertNull(widgetRow(home))
        assertTrue(storedWidgets(home).isEmpty())
    }

    @Test
    fun packageWithSeveralWidgetsListsThemBindingAsksTheUserAndTypedCommandsSizeTheWidget() {
        val home = Start.openHome()
        installProviders(allowedToBind = false)
        openPicker(home)
        tap(home, "Notes")
        assertTrue(Start.labels(home).containsAll(listOf("Note list", "Note")))

        // The launcher may not bind: the system's bind screen asks; a refusal places nothing.
        tap(home, "Note list")
        val ask = shadowOf(home).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.intent.action)
        // A cancelled result, carrying a copy of the request, must leave home without a widget.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_CANCELED, Intent(ask.intent))
        settle()
        assertNull(widgetRow(home))

        // Accepted: the system binds the id and the widget lands on home.
        tap(home, "Note list")
        val ask2 = shadowOf(home).nextStartedActivityForResult
        // The id comes from the bind request, or -1 if it is absent. The test binds it through the
        // shadow, as the system would, before answering RESULT_OK.
        val id = ask2.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        widgets.bindAppWidgetId(id, ask2.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER)!!)
        shadowOf(home).receiveResult(ask2.intent, Activity.RESULT_OK, Intent(ask2.intent))
        settle()
        // 180 is Note list's minimum height.
        assertEquals(180, widgetRow(home)!!.height)
        assertEquals(listOf(id), storedWidgets(home).map { it.widgetId })

        // The typed widget commands, submitted in search.
        home.findViewById<View>(R.id.large_fab).performClick()
        settle()
        val search = home.findViewById<SearchView>(R.id.toolbar_search_view)
        search.setQuery("/widgetfilled", true)
        settle()
        assertEquals(1, storedWidgets(home).single().mode)
        search.setQuery("/widgetdefault", true)
        settle()
        assertEquals(0, storedWidgets(home).single().mode)
        // The command names the bound widget's id and a height of 300, which must be stored as
        // minHeightDp.
        search.setQuery("/resize.$id.300", true)
        settle()
        assertEquals(300, storedWidgets(home).single().minHeightDp)
        // Back home (the keyboard closed first): the widget has the typed height.
        search.clearFocus()
        home.onBackPressed()
        settle()
        assertEquals(300, widgetRow(home)!!.height)
    }

    @Test
    fun safeModeShowsItsToastInsteadOfThePicker() {
        // With safe mode on, openIfSafe must return false and show the safe-mode toast instead of
        // the picker.
        shadowOf(app.packageManager).setSafeMode(true)
        val launcher = LauncherApplication.from(app)
        assertFalse(PrimaryWidgetPreviewScreen.openIfSafe(launcher))
        assertEquals(app.getString(R.string.safemode_widget_error), ShadowToast.getTextOfLatestToast())
    }
}
