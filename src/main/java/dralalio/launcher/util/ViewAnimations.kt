/*
 * Animation helpers for views: shared interpolators, a spring-animatable elevation property, a
 * group that waits for several springs to end, activity transition bundles, preset property
 * animations and a circular reveal builder. The file also keeps a cache that gives each view a
 * single SpringAnimation per property.
 */
package dralalio.launcher.util

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewPropertyAnimator
import androidx.core.app.ActivityOptionsCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import dralalio.launcher.R
import kotlin.math.hypot

object ViewAnimations {
    /**
     * Returns the object itself.
     */
    val instance get() = this

    val scaleInterpolator = FastOutSlowInInterpolator()
    val fadeInInterpolator = LinearOutSlowInInterpolator()
    val fadeOutInterpolator = FastOutLinearInInterpolator()

    /**
     * Wraps View.elevation as a FloatPropertyCompat so that a SpringAnimation can drive it.
     */
    val elevationProperty = object : FloatPropertyCompat<View>("elevation") {
        override fun getValue(view: View): Float = view.elevation

        override fun setValue(view: View, value: Float) {
            view.elevation = value
        }
    }

    // Calls back once every animation has ended, passing whether any of them was canceled
    class AnimatorGroup(callback: (Boolean) -> Unit, vararg animators: SpringAnimation) {
        /**
         * Holds one listener per animator, and the callback fires when the last one is removed;
         * with no animators it never fires.
         */
        private val pending: ArrayList<DynamicAnimation.OnAnimationEndListener> = ArrayList(animators.size)
        /**
         * The OR of every canceled flag seen so far.
         */
        private var changed = false

        init {
            for (animator in animators) {
                // The listener is attached to the spring when the group is built, so a spring that
                // has already ended is only counted when it next ends.
                val listener = object : DynamicAnimation.OnAnimationEndListener {
                    override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                        // Each listener detaches itself so that a later run of the same spring
                        // does not count toward the group again.
                        animation?.removeEndListener(this)
                        changed = changed or canceled
                        pending.remove(this)
                        // For example, with three springs where the second is canceled, the
                        // callback is called with true only after the third ends.
                        if (pending.isEmpty()) callback(changed)
                    }
                }
                animator.addEndListener(listener)
                pending.add(listener)
            }
        }
    }

    fun groupAnimators(
        callback: (Boolean) -> Unit,
        vararg animators: SpringAnimation
    ): AnimatorGroup = AnimatorGroup(callback, *animators)

    fun getViewTransitionOptions(view: View?): Bundle? {
        if (view == null) return null

        // The bounds come from the measured size, so the reveal starts from the whole view at its
        // own origin; an unmeasured view gives a 0 by 0 area.
        val bounds = Rect(0, 0, view.measuredWidth, view.measuredHeight)
        return ActivityOptionsCompat.makeClipRevealAnimation(view, bounds.left, bounds.top, bounds.width(), bounds.height()).toBundle()
    }

    fun getSlideTransitionOptions(context: Context): Bundle? = ActivityOptionsCompat
            .makeCustomAnimation(context, R.anim.slide_in_bottom, R.anim.slide_out_top)
            .toBundle()

    /**
     * Brings scale and alpha back to 1 over 300 ms, which undoes fadeOutAndShrink.
     */
    fun scaleIn(view: View): ViewPropertyAnimator = view.animate()
            .scaleY(1f)
            .scaleX(1f)
            .alpha(1f)
            .setInterpolator(ViewAnimations.fadeInInterpolator)
            .setDuration(300)

    fun fadeIn(view: View): ViewPropertyAnimator = view.animate()
            .alpha(1f)
            .setInterpolator(ViewAnimations.fadeInInterpolator)
            .setDuration(1000)

    fun fadeOut(view: View): ViewPropertyAnimator = view.animate()
            .alpha(0f)
            .setInterpolator(ViewAnimations.fadeOutInterpolator)
            .setDuration(250)

    /**
     * Fades the view to alpha 0 and scales it to 90% over 100 ms.
     */
    fun fadeOutAndShrink(view: View): ViewPropertyAnimator = view.animate()
            .alpha(0f)
            .scaleY(0.9f)
            .scaleX(0.9f)
            .setInterpolator(ViewAnimations.fadeOutInterpolator)
            .setDuration(100)

    /**
     * The radius is the largest distance from the center to the four corners. For example, a 100
     * by 200 view centered at (30,50) gives 58.3, 86.0, 153.0 and 165.5, so the radius is about
     * 165.5.
     */
    fun createRevealAnimator(view: View, centerX: Int, centerY: Int, hide: Boolean = false): Animator {
        // Distance from the center to the farthest corner of the view
        val x = (centerX - view.width).toDouble()
        val y = (centerY - view.height).toDouble()
        // The array always has four entries, so maxOrNull cannot return null here.
        val radius = arrayOf(
                hypot(centerX.toDouble(), centerY.toDouble()),
                hypot(x, centerY.toDouble()),
                hypot(centerX.toDouble(), y),
                hypot(x, y),
        ).maxOrNull()!!.toFloat()
        // With hide set, the circle shrinks from the full radius to 0; otherwise it grows from 0
        // to the full radius.
        val startRadius = if (hide) radius else 0f
        val endRadius = if (hide) 0f else radius
        return ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
    }
}

/**
 * Maps each view to its springs by property, so repeated animateProperty calls for the same view
 * and property return one SpringAnimation instead of creating competing ones.
 */
private val springs = java.util.WeakHashMap<View, HashMap<DynamicAnimation.ViewProperty, SpringAnimation>>()

/** The view's one spring for [property], made on first use. */
fun View.animateProperty(property: DynamicAnimation.ViewProperty): SpringAnimation =
        springs.getOrPut(this) { HashMap() }.getOrPut(property) { SpringAnimation(this, property) }
