/*
 * Converts a density-independent pixel count to pixels using the view's display metrics.
 */
package app.core

import android.util.TypedValue
import android.view.View

fun View.dpToPx(dp: Int): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp.toFloat(),
    resources.displayMetrics,
)
