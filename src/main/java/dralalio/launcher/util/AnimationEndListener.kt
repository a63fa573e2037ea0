package dralalio.launcher.util

import android.content.Context
import android.view.animation.Animation

/** An [Animation.AnimationListener] that only needs the end. */
abstract class AnimationEndListener : Animation.AnimationListener {
	override fun onAnimationStart(animation: Animation) {}

	override fun onAnimationRepeat(animation: Animation) {}
}

/** A dimension resource in whole pixels. */
fun dimenPx(context: Context, res: Int): Int = context.resources.getDimensionPixelSize(res)
