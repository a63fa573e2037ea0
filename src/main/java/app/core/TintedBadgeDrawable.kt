package app.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Badge that draws a tinted inner drawable, centered on the base badge.
 */
class TintedBadgeDrawable(context: Context, private val drawable: Drawable, tint: Int, backgroundColor: Int) :
    BaseBadgeDrawable(context, backgroundColor) {

    init {
        drawable.apply {
            setTint(tint)
            // Copies this badge's visibility, state and level to the inner drawable, so it starts
            // out matching.
            setVisible(this@TintedBadgeDrawable.isVisible, true)
            setState(this@TintedBadgeDrawable.state)
            setLevel(this@TintedBadgeDrawable.level)
        }
        invalidateSelf()
    }

    override fun updateBounds(bounds: Rect) {
        super.updateBounds(bounds)
        // Half the inner square's side. For example, a width of 110 gives 30, a 60 px square
        // around the center.
        val size = bounds.width() * 0.2727272727272727f
        drawable.setBounds(
            (centerX - size).toInt(),
            (centerY - size).toInt(),
            (centerX + size).toInt(),
            (centerY + size).toInt()
        )
    }

    override fun draw(canvas: Canvas) {
        // The base badge is drawn first, so the inner drawable appears on top of it.
        super.draw(canvas)
        drawable.draw(canvas)
    }

    /**
     * Intrinsic and minimum sizes come from the inner drawable, not from the badge background.
     */
    override fun getIntrinsicWidth() = drawable.intrinsicWidth

    override fun getIntrinsicHeight() = drawable.intrinsicHeight

    override fun getMinimumWidth() = drawable.minimumWidth

    override fun getMinimumHeight() = drawable.minimumHeight
}
