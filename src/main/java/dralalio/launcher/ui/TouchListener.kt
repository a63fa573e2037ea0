/*
 * Passes each touch event to a handler lambda and returns false, so the view's own touch handling
 * still receives the event.
 */
package dralalio.launcher.ui

import android.view.MotionEvent
import android.view.View

internal class TouchListener(private val handler: (event: MotionEvent) -> Unit): View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        handler(event)
        return false
    }
}
