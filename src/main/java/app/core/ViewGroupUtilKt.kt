package app.core

import android.view.View
import android.view.ViewGroup

/**
 * Return the [View] at [index] if it exists in the [ViewGroup.getChildCount] otherwise throw
 * [IndexOutOfBoundsException].
 */
fun ViewGroup.getChildOrThrow(index: Int) = getChildAt(index)
        ?: throw IndexOutOfBoundsException(
            "Index: $index, Size: ${childCount}"
        )
