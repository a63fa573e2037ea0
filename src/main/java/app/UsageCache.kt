package app

/**
 * How much a launch record still counts toward the most-used ranking, from where it lies in the
 * 30-day window: 0 at the window's start, rising evenly to 1 for a launch made now.
 */
class UsageCache {
    fun decay(windowFraction: Double): Double = windowFraction.coerceIn(0.0, 1.0)
}
