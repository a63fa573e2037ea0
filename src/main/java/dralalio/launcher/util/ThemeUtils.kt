/*
 * Context and Drawable helpers for reading theme attributes, density and dimensions, and for
 * tinting drawables. readAttributes obtains a TypedArray, hands it to the block and recycles it
 * even if the block throws. createThemedBackground uses it to read two theme colours, each falling
 * back to 0. The attribute helpers resolve into a caller-supplied or fresh TypedValue and return
 * one field from it.
 */
package dralalio.launcher.util

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.graphics.drawable.DrawableCompat
import app.core.TintedBadgeDrawable
import dralalio.launcher.R

val Context.density: Float
    get() = resources.displayMetrics.density

fun Context.getDimension(dimen: Int): Float {
    return resources.getDimension(dimen)
}

fun Context.createThemedBackground(icon: Drawable): Drawable = readAttributes(
    intArrayOf(R.attr.onBackgroundColor, R.attr.backgroundColorSecondary)
) { typedArray -> TintedBadgeDrawable(this, icon, typedArray.getColor(0, 0), typedArray.getColor(1, 0)) }

fun Drawable.wrapDrawable(): Drawable {
    // Calls mutate first, so tinting the wrapper does not alter drawables that share its constant
    // state.
    return DrawableCompat.wrap(mutate())
}

fun <T> Context.readAttributes(attrs: IntArray, block: (typedArray: TypedArray) -> T): T {
    val typedArray = obtainStyledAttributes(attrs)
    try {
        return block(typedArray)
    } finally {
        typedArray.recycle()
    }
}

// Drops any tint list and applies a single tint colour
fun Drawable.tint(value: Int) {
    setTintList(null)
    setTint(value)
}

fun Context.hasAttribute(resId: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true) = theme.run {
    // The boolean from resolveAttribute is discarded; presence is judged only by a non-zero data
    // field.
    resolveAttribute(resId, value, resolveRefs).let { value.data != 0 }
}

fun Context.getAttributeData(resId: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(resId, value, resolveRefs)
    return value.data
}

fun Context.getAttributeDimension(resId: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Float {
    theme.resolveAttribute(resId, value, resolveRefs)
    return value.getDimension(resources.displayMetrics)
}

fun Context.getAttributeResourceId(resId: Int, value: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(resId, value, resolveRefs)
    return value.resourceId
}

/**
 * Exposed to Java as densityOf; returns the same value as the density property.
 */
@JvmName("densityOf")
fun Context.getDensity() = resources.displayMetrics.density
