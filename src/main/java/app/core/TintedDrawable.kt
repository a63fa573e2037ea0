/*
 * Holds a mutated drawable, so its tint isn't shared with others from the same resource, and
 * re-tints only when the colour changes.
 */
package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.util.tint

class TintedDrawable(drawable: Drawable) {
    private var tintColor: Int

    val drawable: Drawable = drawable.mutate()

    constructor(context: Context, resId: Int) : this(
        context.getDrawable(resId) ?: throw NullPointerException()
    )

    fun setTintColor(color: Int) {
        if (tintColor != color) {
            tintColor = color
            drawable.tint(color)
        }
    }

    init {
        // Starting at 0 means a first setTintColor(0) does nothing.
        tintColor = 0
    }
}
