package dralalio.launcher.util

import android.graphics.Rect
import android.view.View

/**
 * How an item is launched: the screen bounds of the view it was launched from, if any.
 */
class LaunchOptions(val sourceBounds: Rect?) {
    companion object {
        fun fromView(view: View?): LaunchOptions {
            if (view == null) return LaunchOptions(null)
            val pos = IntArray(2)
            view.getLocationOnScreen(pos)
            return LaunchOptions(Rect(pos[0], pos[1], pos[0] + view.width, pos[1] + view.height))
        }
    }
}
