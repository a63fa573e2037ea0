package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The dimmed backdrop behind a dialog laid over the home screen. */
class DismissView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    init {
        setBackgroundColor(0x66000000)
    }
}
