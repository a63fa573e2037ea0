/*
 * Draws a tinted inner drawable centered over the background that BackgroundDrawable paints, sized
 * as a fraction of its own bounds. Intrinsic and minimum sizes are taken from the inner drawable.
 */
package app.core

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

class ScaledTintDrawable(
	private val drawable: Drawable,
	tint: Int,
	backgroundColor: Int,
	private val scale: Float,
) : BackgroundDrawable(backgroundColor) {

	/**
	 * Copies this drawable's visibility, state and level into the inner one so both start out in
	 * step.
	 */
	init {
		drawable.setTint(tint)
		drawable.setVisible(isVisible, true)
		drawable.setState(state)
		drawable.setLevel(level)
		invalidateSelf()
	}

	private fun updateBounds(r: Rect?) {
		r ?: return
		val cx = r.exactCenterX()
		val cy = r.exactCenterY()
		// The half-side comes from the width only, so the inner bounds are a square whose side is
		// scale times the width. For example, a width of 100 and a scale of 0.5 give rw 25, which
		// yields the center plus or minus 25 on both axes.
		val rw = r.width() * (scale / 2f)
		drawable.setBounds((cx - rw).toInt(), (cy - rw).toInt(), (cx + rw).toInt(), (cy + rw).toInt())
	}

	override fun draw(canvas: Canvas) {
		super.draw(canvas)
		drawable.draw(canvas)
	}

	override fun getIntrinsicHeight() = drawable.intrinsicHeight
	override fun getIntrinsicWidth() = drawable.intrinsicWidth

	override fun getMinimumHeight() = drawable.minimumHeight

	override fun getMinimumWidth() = drawable.minimumWidth

	override fun onBoundsChange(r: Rect?) {
		super.onBoundsChange(r)
		updateBounds(r)
	}
}
