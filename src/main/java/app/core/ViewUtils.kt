/*
 * Helpers for inflating views, setting text alignment, checking visibility and layout direction,
 * and finding a view's bounds on screen.
 */
package app.core

import android.graphics.Rect
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * Inflates without attaching, so root only supplies layout params, and the result is cast
 * unchecked to T.
 */
fun <T> inflateView(
    parent: ViewGroup,
    layoutRes: Int,
    root: ViewGroup = parent
): T =
    LayoutInflater.from(parent.context).inflate(layoutRes, root, false) as T

fun setAlignStart(textView: TextView) {
    // textAlignment exists only from API 17, so gravity is set on every version to keep the text
    // aligned to the start.
    if (SDK_INT >= JELLY_BEAN_MR1) {
        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
    }
    textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
}

fun setAlignEnd(textView: TextView) {
    if (SDK_INT >= JELLY_BEAN_MR1) {
        textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
    }
    textView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
}

fun <T : View> isHidden(v: T): Boolean = !isShown(v)

fun <T : View> isRtl(v: T): Boolean =
    SDK_INT >= JELLY_BEAN_MR1 &&
    v.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

// A button only counts as shown when it also has non-blank text
fun <T : View> isShown(v: T): Boolean =
    if (v is Button) {
        // A visible Button whose text is only spaces counts as not shown, so isHidden returns true
        // for it.
        v.visibility == View.VISIBLE && v.text.trim().isNotBlank()
    } else {
        v.visibility == View.VISIBLE
    }

/** The view's bounds on screen, as source bounds for an intent. */
fun getViewBounds(v: View): Rect {
    val pos = IntArray(2)
    v.getLocationOnScreen(pos)
    // For a 50x40 view at screen position (100, 200), this gives Rect(100, 200, 150, 240).
    return Rect(pos[0], pos[1], pos[0] + v.width, pos[1] + v.height)
}
