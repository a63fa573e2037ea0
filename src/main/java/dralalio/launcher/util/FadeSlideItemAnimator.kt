/*
 * Runs RecyclerView item additions and moves with animators on alpha and translation. animateAdd
 * and animateMove only offset the view and queue its holder, runPendingAnimations starts the
 * queued work, and the group end callbacks dispatch completion. Four lists hold the shared state,
 * a pending and a running list for each kind, and isRunning reads all of them, so a holder must
 * leave its lists before the animator reports idle. Removals and changes are not overridden and
 * stay with DefaultItemAnimator.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.dynamicanimation.animation.DynamicAnimation

@Suppress("unused")
class FadeSlideItemAnimator(
    private val translationOffset: Float
) : DefaultItemAnimator() {

    /**
     * Holders queued by animateAdd, already faded out and offset, waiting for runPendingAnimations
     * to move them into addAnimations.
     */
    private val pendingAdditions = ArrayList<ViewHolder>()
    private val addAnimations = ArrayList<ViewHolder>()
    private val pendingMoves = ArrayList<ViewHolder>()
    private val moveAnimations = ArrayList<ViewHolder>()

    /**
     * Restores full opacity and zero translation, the resting state every pending end and every
     * flagged group callback leaves behind.
     */
    private fun resetView(view: View) = view.apply {
        alpha = 1F
        translationX = 0F
        translationY = 0F
    }

    private fun dispatchFinishedWhenIdle() {
        if (!isRunning()) dispatchAnimationsFinished()
    }

    /**
     * Passing false lets endAnimations call this while iterating pendingAdditions, which it clears
     * afterwards instead.
     */
    private fun endPendingAdd(holder: ViewHolder, removeFromPending: Boolean = true) {
        resetView(holder.itemView)
        dispatchAddFinished(holder)
        if (removeFromPending) pendingAdditions.remove(holder)
    }

    private fun endPendingMove(holder: ViewHolder, removeFromPending: Boolean = true) {
        resetView(holder.itemView)
        dispatchMoveFinished(holder)
        if (removeFromPending) pendingMoves.remove(holder)
    }

    /**
     * Only cancels the animators; unlike the pending variants it neither resets the view nor
     * dispatches anything itself.
     */
    private fun endRunningMove(holder: ViewHolder, removeFromRunning: Boolean = true) {
        holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_X).cancel()
        holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_Y).cancel()
        if (removeFromRunning) moveAnimations.remove(holder)
    }

    private fun endRunningAdd(holder: ViewHolder, removeFromRunning: Boolean = true) {
        holder.itemView.animateProperty(DynamicAnimation.ALPHA).cancel()
        holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_X).cancel()
        holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_Y).cancel()
        if (removeFromRunning) addAnimations.remove(holder)
    }

    private fun startAddAnimation(holder: ViewHolder) {
        val alphaAnimator = holder.itemView.animateProperty(DynamicAnimation.ALPHA)
        val translationXAnimator = holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_X)
        val translationYAnimator = holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_Y)

        // When the group ends, the view is reset only if the callback's flag is true, then the add
        // is reported finished and the holder leaves the running list.
        ViewAnimations.groupAnimators(
            {
                if (it) resetView(holder.itemView)
                dispatchAddFinished(holder)
                dispatchFinishedWhenIdle()
                addAnimations.remove(holder)
            },
            alphaAnimator, translationXAnimator, translationYAnimator
        )

        // The view starts at alpha 0 and translationY equal to translationOffset, set in
        // animateAdd, and animates back to 1 and 0.
        alphaAnimator.animateToFinalPosition(1F)
        translationXAnimator.animateToFinalPosition(0F)
        translationYAnimator.animateToFinalPosition(0F)
        dispatchAddStarting(holder)
        addAnimations.add(holder)
    }

    private fun startMoveAnimation(holder: ViewHolder) {
        val translationXAnimator = holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_X)
        val translationYAnimator = holder.itemView.animateProperty(DynamicAnimation.TRANSLATION_Y)

        ViewAnimations.groupAnimators(
            {
                if (it) resetView(holder.itemView)
                dispatchMoveFinished(holder)
                dispatchFinishedWhenIdle()
                moveAnimations.remove(holder)
            },
            translationXAnimator, translationYAnimator
        )

        // The start offset is the negative move distance set in animateMove, so reaching 0 lands
        // the view at its new layout position.
        translationXAnimator.animateToFinalPosition(0F)
        translationYAnimator.animateToFinalPosition(0F)

        dispatchMoveStarting(holder)
        moveAnimations.add(holder)
    }

    override fun animateMove(
        holder: ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        if (holder == null) return false

        val view = holder.itemView
        // Adding the current translation starts from where the view is drawn: fromX 100 with
        // translationX -20 gives startX 80.
        val startX = fromX + holder.itemView.translationX.toInt()
        val startY = fromY + holder.itemView.translationY.toInt()

        // Called after reading the translation, because ending a pending move resets it to 0 and
        // that start point would be lost.
        endAnimation(holder)

        val deltaX = toX - startX
        val deltaY = toY - startY

        // Shift the view back to where it was so it can be animated to its new place
        return if (deltaX != 0 || deltaY != 0) {
            // With startX 80 and toX 150, deltaX is 70 and translationX becomes -70, drawing the
            // view where it was.
            if (deltaX != 0) view.translationX = -deltaX.toFloat()
            if (deltaY != 0) view.translationY = -deltaY.toFloat()
            pendingMoves.add(holder)
            true
        } else {
            // Nothing to animate, so the move is reported finished now and false tells
            // RecyclerView no pending run is needed.
            dispatchMoveFinished(holder)
            false
        }
    }

    @SuppressLint("RtlHardcoded")
    override fun animateAdd(holder: ViewHolder?): Boolean {
        holder!!.itemView.alpha = 0F
        holder.itemView.translationY = translationOffset

        pendingAdditions.add(holder)
        return true
    }

    override fun endAnimations() {
        // The false flags avoid removing from a list while iterating it; all four are cleared
        // below.
        pendingAdditions.forEachReversed { holder -> endPendingAdd(holder, false) }

        addAnimations.forEachReversed { holder -> endRunningAdd(holder, false) }

        pendingMoves.forEachReversed { holder -> endPendingMove(holder, false) }

        moveAnimations.forEachReversed { holder -> endRunningMove(holder, false) }

        pendingAdditions.clear()
        addAnimations.clear()
        pendingMoves.clear()
        moveAnimations.clear()
        super.endAnimations()
    }

    override fun runPendingAnimations() {
        // The superclass runs first, starting removals and changes.
        super.runPendingAnimations()

        if (pendingAdditions.isNotEmpty()) {
            var i = pendingAdditions.size
            // Counting down with removeAt(i) empties the list from its end without shifting
            // indices, so holders start in reverse order.
            while (--i >= 0) startAddAnimation(pendingAdditions.removeAt(i))
        }

        if (pendingMoves.isNotEmpty()) {
            var i = pendingMoves.size
            while (--i >= 0) startMoveAnimation(pendingMoves.removeAt(i))
        }
    }

    /**
     * Queued holders count as running, so dispatchFinishedWhenIdle stays quiet until pending work
     * has also ended.
     */
    override fun isRunning() = pendingAdditions.isNotEmpty() ||
            addAnimations.isNotEmpty() ||
            pendingMoves.isNotEmpty() ||
            moveAnimations.isNotEmpty() ||
            super.isRunning()

    /**
     * Each check uses the default flag, so the holder is removed from whichever list holds it
     * before the superclass ends its own animations.
     */
    override fun endAnimation(holder: ViewHolder) {
        if (pendingAdditions.contains(holder)) endPendingAdd(holder)

        if (addAnimations.contains(holder)) endRunningAdd(holder)

        if (pendingMoves.contains(holder)) endPendingMove(holder)

        if (moveAnimations.contains(holder)) endRunningMove(holder)

        super.endAnimation(holder)
    }
}
