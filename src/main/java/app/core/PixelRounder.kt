package app.core

import kotlin.math.roundToInt

/** Rounds a size in pixels to whole pixels. */
object PixelRounder {
	fun round(value: Float): Int = value.roundToInt()
}
