/*
 * Lets the user drag its content up or down and decides on release whether the drag dismisses.
 * onInterceptTouchEvent takes the gesture from the children only after it moves past the touch
 * slop; onTouchEvent then moves the frame by a damped offset and reports each step to the
 * listeners. Both handlers share the down position in downY, and setDragEnabled(false) makes both
 * pass every event on.
 */
package dralalio.launcher.imported

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A frame that follows a vertical drag with resistance and tells its listeners; a drag past
 * [dragDismissDistance] dismisses, a shorter one springs back.
 */
class ElasticDragDismissFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ElasticDragListener {
        /** [elasticOffset] is the dragged fraction (0..1) of the dismiss distance, damped. */
        fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float)

        fun onDragDismissed()
    }

    private val listeners = ArrayList<ElasticDragListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 112dp in pixels; both the damping fraction and the dismiss test measure against it.
     */
    private val dragDismissDistance = 112 * resources.displayMetrics.density
    private var dragEnabled = true
    private var downY = 0f
    private var dragging = false

    fun addListener(listener: ElasticDragListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ElasticDragListener) {
        listeners.remove(listener)
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.rawY - downY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.rawY
            MotionEvent.ACTION_MOVE -> {
                val raw = ev.rawY - downY
                // A 56dp drag gives fraction 0.5 and moves the frame 42dp; from 112dp on, the
                // fraction stays 1 and the frame moves half the drag.
                val fraction = (abs(raw) / dragDismissDistance).coerceAtMost(1f)
                // Resistance grows as the drag nears the dismiss distance.
                val elastic = raw * (1f - fraction / 2f)
                translationY = elastic
                // Listeners are iterated over a copy, so one may remove itself in its callback.
                for (listener in ArrayList(listeners)) listener.onDrag(fraction, elastic, abs(raw) / dragDismissDistance, raw)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Dismissal is judged on the raw, undamped distance.
                if (abs(ev.rawY - downY) >= dragDismissDistance) {
                    for (listener in ArrayList(listeners)) listener.onDragDismissed()
                } else {
                    animate().translationY(0f).setDuration(200L)
                    for (listener in ArrayList(listeners)) listener.onDrag(0f, 0f, 0f, 0f)
                }
            }
        }
        // Claiming every event while enabled keeps the rest of the gesture coming here.
        return true
    }
}
