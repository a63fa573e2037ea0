package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The scrim behind an overlay dialog: it takes the touches meant for the views behind, and its
 * click listener dismisses the dialog.
 */
class DismissView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        isClickable = true
    }
}
