package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.util.PackageUtils

/**
 * Custom [View.OnTouchListener] that peeks the status bar while dragging and expands it on a fast fling.
 */
class StatusBarPeekListener(private val launcher: LauncherContext,
                            private val scrollbar: ScrollbarView) : View.OnTouchListener {

    /** Context. */
    private val context: Context = launcher.context

    /** Minimum downward velocity that expands the status bar. */
    private val minFlingVelocity: Float

    /** Threshold for peeking the status bar. */
    private val peekThreshold: Float

    /** VelocityTracker instance used to track the velocity of touch events. */
    private var velocityTracker: VelocityTracker? = null

    /** Boolean indicating if the current gesture is being tracked. */
    private var tracking = false

    /** Boolean indicating if the view is being touched. */
    private var touching = false

    /** Boolean indicating if the next move is the first one since tracking started. */
    private var firstMove = false

    /** Value returned from [onTouch]. */
    private var consumed = false

    /** Boolean indicating if we are peeking the status bar. */
    private var peeking = false

    /** The Y position that has to be crossed to toggle the status bar peek. */
    private var lastTouchY = 0F

    init {
        val configuration = ViewConfiguration.get(context)
        // Scaling the system fling minimum by 15 means only a deliberate, fast downward fling
        // expands the status bar.
        minFlingVelocity = configuration.scaledMinimumFlingVelocity * 15f
        peekThreshold = context.resources.getDimension(R.dimen.gesture_peek_status_bar_threshold)
    }

    /**
     * Enables the listener for tracking the touch motion.
     */
    fun setTracking(yes: Boolean) {
        // Tracking starts only after a move has been seen in the current gesture and only once per
        // gesture. The tracker is released on up or cancel, which lets the next gesture start
        // again.
        if (velocityTracker == null && yes && touching) {
            velocityTracker = VelocityTracker.obtain()
            firstMove = true
            peeking = false
            tracking = true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (consumed) return true

                touching = true

                if (tracking) {
                    if (firstMove) {
                        // The first tracked move puts the boundary peekThreshold below the finger,
                        // so the finger must travel that far down before a peek.
                        lastTouchY = event.y + peekThreshold
                        firstMove = false
                    } else {
                        if (peeking) {
                            if (event.y < lastTouchY) {
                                launcher.getActionHandler().sendStatusBarAction(StatusBarAction.HIDE_STATUSBAR)
                                lastTouchY = event.y + peekThreshold
                                peeking = false
                            }
                        } else {
                            if (event.y > lastTouchY) {
                                launcher.getActionHandler().sendStatusBarAction(StatusBarAction.PEEK_STATUSBAR)
                                // The boundary flips above the finger to give hysteresis. With a
                                // threshold of 20 and a first move at y=100, the boundary is 120.
                                // A move to y=125 peeks and sets the boundary to 105. A move back
                                // to y=100 hides and sets it to 120.
                                lastTouchY = event.y - peekThreshold
                                peeking = true
                            }
                        }
                    }

                }
                // Moves made before setTracking creates a tracker are not recorded.
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollbar.updateOffset(0F)

                touching = false
                firstMove = false
                tracking = false

                velocityTracker?.run {
                    val velocity: Float
                    // Units of 1000 give pixels per second, the same unit as
                    // scaledMinimumFlingVelocity. A positive Y velocity means downward.
                    computeCurrentVelocity(1000)
                    velocity = getYVelocity(event.getPointerId(event.actionIndex))
                    if (velocity > minFlingVelocity)
                        PackageUtils.expandStatusBar(context)
                    // The tracker is released and nulled so that setTracking can obtain a fresh
                    // one.
                    clear()
                    recycle()
                    velocityTracker = null
                }
            }
        }
        return consumed
    }
}
