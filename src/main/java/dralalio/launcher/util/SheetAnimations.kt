package dralalio.launcher.util

import android.view.View
import android.view.WindowInsets
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The padding a view had before any insets were applied to it. */
class PaddingSource(view: View) {
    private val bottom = view.paddingBottom

    fun getBottomPadding() = bottom
}

/**
 * Calls [listener] with each insets dispatch, together with the view's padding from before the
 * first one, so the listener can add the insets to it.
 */
fun View.setInsetsListener(listener: (View, WindowInsets, PaddingSource) -> Unit) {
    val padding = PaddingSource(this)
    setOnApplyWindowInsetsListener { view, insets ->
        listener(view, insets, padding)
        insets
    }
    requestApplyInsets()
}

/** A spring of the given stiffness that settles without bouncing. */
fun SpringAnimation.configureSpring(stiffness: Float) {
    spring = SpringForce().setStiffness(stiffness).setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)
}

/** Waits until the animation has ended; returns at once if it is not running. */
suspend fun SpringAnimation.awaitSettle() {
    if (!isRunning) return
    suspendCancellableCoroutine<Unit> { cont ->
        addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
                removeEndListener(this)
                if (cont.isActive) cont.resume(Unit)
            }
        })
    }
}
