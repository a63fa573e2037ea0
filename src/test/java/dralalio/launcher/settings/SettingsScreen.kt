/*
 * Opens the settings screen from home and taps its rows by the text they show. A tap lays the list
 * out first, since rows exist as child views only after layout, then idles so the click's effects
 * have run.
 */
package dralalio.launcher.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The user's side of the settings screen: open it from home, tap rows by their text. */
object SettingsScreen {
    /**
     * Ten rounds of advancing the main looper 20 ms and sleeping 30 ms, about 200 ms of looper
     * time.
     */
    fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(30) }

    fun open(home: HomeActivity): SettingsActivity {
        home.openSettings()
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get().also { idle() }
    }

    fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays the list out as a frame would. */
    fun layout(list: View) {
        // An exact 1080 by 10000 px size lets the list bind many rows at once. Rows beyond it are
        // not children and cannot be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 10000)
    }

    /** Taps the row of [list] that shows [text]. */
    fun tap(list: RecyclerView, text: String) {
        layout(list)
        // Takes the first row with text anywhere in its view tree. The error lists every row's
        // texts.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            ?: throw AssertionError("no row $text in " + (0 until list.childCount).map { texts(list.getChildAt(it)) })
        row.performClick()
        idle()
    }

    fun tap(settings: SettingsActivity, text: String) = tap(settings.findViewById<RecyclerView>(R.id.settings_recycler), text)

    fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
