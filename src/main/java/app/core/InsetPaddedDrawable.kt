/*
 * Wraps a drawable and draws it shrunk evenly toward its centre. On each bounds change an inset is
 * derived from the width and fraction. The wrapped drawable gets bounds reduced by that inset, and
 * the same inset is added to the reported padding.
 */
package app.core

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapper

@SuppressLint("RestrictedApi")
class InsetPaddedDrawable(drawable: Drawable, private val fraction: Float) : DrawableWrapper(drawable) {

    /**
     * Pixel inset applied on every side; it stays 0 until bounds are first set.
     */
    private var insetSize = 0
    private val scratchRect = Rect()

    /**
     * An opaque child no longer fills the bounds once inset, so opaque is reported as translucent.
     */
    override fun getOpacity(): Int {
        return super.getOpacity().run {
            if (this == PixelFormat.OPAQUE)
                PixelFormat.TRANSLUCENT
            else
                this
        }
    }

    override fun getPadding(padding: Rect): Boolean {
        super.getPadding(padding)
        padding.left += insetSize
        padding.top += insetSize
        padding.right += insetSize
        padding.bottom += insetSize
        return true
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bounds ?: return
        // Example: fraction 0.8 and width 100 give (0.2 × 100) / 2 = 10 px per side. Height is
        // inset by the same width-based amount.
        insetSize = PixelRounder.round((1f - fraction) * bounds.width() / 2f)

        // Shrink the wrapped drawable's bounds by the inset on every side
        scratchRect.apply {
            set(bounds)
            left += insetSize
            top += insetSize
            right -= insetSize
            bottom -= insetSize
        }
        super.onBoundsChange(scratchRect)
    }
}
