package app.core

import android.content.Context
import android.graphics.Rect

/**
 * A [BackgroundDrawable] of the given colour that a badge's icon is drawn over: [updateBounds]
 * follows each bounds change, and [centerX]/[centerY] are the bounds' centre.
 */
open class BaseBadgeDrawable(context: Context, color: Int) : BackgroundDrawable(color) {
	var centerX = 0f
		private set
	var centerY = 0f
		private set

	override fun onBoundsChange(bounds: Rect) {
		super.onBoundsChange(bounds)
		updateBounds(bounds)
	}

	open fun updateBounds(bounds: Rect) {
		centerX = bounds.exactCenterX()
		centerY = bounds.exactCenterY()
	}
}
