package dralalio.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.ui.HomeActivity
import org.robolectric.Shadows.shadowOf

/** A user's touches on the home activity: long-press or tap a row by its text, tap the dialog's entries. */
object Touch {
    fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.visibility == View.VISIBLE -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The home list's row showing [text]. */
    fun row(activity: HomeActivity, text: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View = find(list, text) ?: error("no row '$text' in ${Start.labels(activity)}")
        while (row.parent !== list) row = row.parent as View
        return row
    }

    fun longPress(activity: HomeActivity, text: String) = row(activity, text).performLongClick().also { settle() }

    fun tapRow(activity: HomeActivity, text: String) = row(activity, text).performClick().also { settle() }

    /** Swipes the row showing [text] a quarter of the list's width toward the end; the list draws the swipe as the finger moves. */
    fun swipe(activity: HomeActivity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val row = row(activity, text)
        val canvas = Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888))
        for (step in 0..6) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 6 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f + minOf(step, 5) * list.width / 20f, row.top + row.height / 2f, 0))
            list.draw(canvas)
        }
        settle()
    }

    /** The open item dialog's root (the layer over home that holds its dismiss view). */
    fun dialog(activity: HomeActivity): ViewGroup {
        var view = labelField(activity).parent as View
        while (view.findViewById<View>(R.id.dismiss_view) == null) view = view.parent as View
        return view as ViewGroup
    }

    /** The item dialog's editable label. */
    fun labelField(activity: HomeActivity): EditText = field(activity.window.decorView) ?: error("no item dialog")

    private fun field(view: View): EditText? = when {
        view is EditText && view.id == R.id.header_text_view -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { field(view.getChildAt(it)) }
        else -> null
    }

    /** Taps the dialog's entry showing [text]. */
    fun tapEntry(activity: HomeActivity, text: String) {
        var view: View = find(dialog(activity), text) ?: error("no entry '$text'")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Taps outside the dialog's content, which closes it. */
    fun tapOutside(activity: HomeActivity) = dialog(activity).performClick().also { settle() }
}
