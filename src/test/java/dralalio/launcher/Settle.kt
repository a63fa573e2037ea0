package dralalio.launcher

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.ui.HomeActivity
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (and lets background work finish) until done() or the time is up. */
fun settle(seconds: Int = 2, done: () -> Boolean = { false }) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Types a command into the toolbar's search field (opened by the FAB) and submits it (or only types it). */
fun HomeActivity.type(command: String, submit: Boolean = true) {
    findViewById<View>(R.id.large_fab).performClick()
    settle(1)
    findViewById<SearchView>(R.id.toolbar_search_view).setQuery(command, submit)
    settle(1)
}

/** The home list's row that shows the text, or null. */
fun HomeActivity.rowWith(text: String): View? {
    val list = findViewById<RecyclerView>(R.id.recycler_view)
    return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { viewWith(it, text) != null }
}

/** The visible TextView under the view that shows the text, or null. */
fun viewWith(view: View, text: String): TextView? = when {
    view.visibility != View.VISIBLE -> null
    view is TextView -> view.takeIf { it.text.toString() == text }
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWith(view.getChildAt(it), text) }
    else -> null
}
