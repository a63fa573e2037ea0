/*
 * Drives swipe and drag gestures on tile rows for an ItemTouchHelper, passing decisions and
 * results to the PostListener. getMovementFlags picks the allowed directions for each tile.
 * onChildDraw turns swipe distance into a progress value that either slides a swipeable holder's
 * foreground or toggles a selected state, and onSwiped and clearView finish the gesture. Two flags
 * carry state between these callbacks: isSwiping, which marks a selection started in onChildDraw,
 * and pendingRelease, which is set when onMove accepts a move and consumed in clearView.
 */
package app.core

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.core.TileAdapter.SwipeableViewHolder
import app.core.TileAdapter.TileViewHolder
import dralalio.launcher.util.ViewUtils
import kotlin.math.abs

/**
 * Callback used for drag & drop and swipes.
 */
class SwipeActionCallback(
    dragDirs: Int,
    swipeDirs: Int,
    private val callbacks : PostListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    private var isSwiping = false
    private var pendingRelease = false

    /**
     * A move the listener accepts arms pendingRelease, so clearView will later call
     * callbacks.clearView once for it.
     */
    override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val res = callbacks.canMove(vh.adapterPosition, target.adapterPosition)
        if (res) {
            pendingRelease = true
        }
        return res
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val isTile = viewHolder is TileViewHolder
        val info = if (isTile) callbacks.tileFor(viewHolder) else null

        var swipeFlags = 0
        var dragFlags = 0
        if (isTile && info != null) {
            // The bits of columnSpan choose swipe directions: bit 2 or 4 allows END and bit 1
            // allows START.
            val flags = info.columnSpan
            if (flags and 2 != 0 || flags and 4 != 0) {
                swipeFlags = swipeFlags or ItemTouchHelper.END
            }
            if (flags and 1 != 0) {
                swipeFlags = swipeFlags or ItemTouchHelper.START
            }

            if (callbacks.canSwipe(info)) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
        }

        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // When onChildDraw has a selection active, a finished swipe only clears the view and
        // resets the flag instead of being reported.
        if (!isSwiping) {
            if (viewHolder is TileViewHolder) {
                callbacks.onSwiped(viewHolder, direction)
            }
        } else {
            if (viewHolder is TileViewHolder) {
                callbacks.clearView(viewHolder)
            }

            isSwiping = false
        }
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_SWIPE -> {
                val margin = 0.5f
                // Progress reaches 1 at half the item width: with a width of 400, dX = -100 gives
                // -0.5, and RTL layouts flip the sign to 0.5.
                var progress = dX / viewHolder.itemView.width / margin
                if (ViewUtils.isRtl) {
                    progress *= -1f
                }

                val absProgress = abs(progress)
                if (viewHolder is SwipeableViewHolder) {
                    // The foreground follows the finger and returns early, so this branch never
                    // changes the selection state.
                    if (progress < 0 && viewHolder.isSwipeable || progress > 0 && viewHolder.isExpandable) {
                        // Move the foreground view with the finger
                        viewHolder.container?.x = dX

                        viewHolder.swipeContainer?.alpha = minOf(absProgress, 1f)
                        return
                    }
                }

                // While the finger is down, crossing an absolute progress of 0.1 selects the tile,
                // and dropping back under it deselects it; the flag is true for swipes toward the
                // end side.
                if (isCurrentlyActive) {
                    if (isSwiping) {
                        if (absProgress < 0.1) {
                            isSwiping = false
                            callbacks.onPostDeselected(viewHolder as TileViewHolder)
                        }
                    } else {
                        if (absProgress > 0.1) {
                            isSwiping = true
                            callbacks.onPostSelectedWithFlag(viewHolder as TileViewHolder, progress > 0.1)
                        }
                    }
                }
            }
            // Only drags get the default translation from super; swipes are drawn by hand above.
            ItemTouchHelper.ACTION_STATE_DRAG -> super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Resets the slid foreground and its alpha so that recycled holders start from rest.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        if (viewHolder is SwipeableViewHolder) {
            viewHolder.swipeContainer?.alpha = 0f
            viewHolder.container?.x = 0f
        }

        isSwiping = false
        if (pendingRelease) {
            callbacks.clearView(viewHolder)
            pendingRelease = false
        }
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return 0.5f
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // Lowers the fling speed needed to swipe: a default of 120 becomes 96.
        return defaultValue / 1.25f
    }
}
