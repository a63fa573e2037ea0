/*
 * Clamping and progression helpers for Float, Int and Long: one-sided clamps, two-sided clamps
 * that first reject an inverted range, and descending, half-open and re-stepped Int progressions.
 * The suppression lets the file call the library-internal checkStepIsPositive.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

fun coerceAtLeast(value: Float, minimumValue: Float): Float {
    return if (value < minimumValue) minimumValue else value
}

fun coerceAtLeast(value: Int, minimumValue: Int): Int {
    return if (value < minimumValue) minimumValue else value
}

fun coerceAtLeast(value: Long, minimumValue: Long): Long {
    return if (value < minimumValue) minimumValue else value
}

fun coerceAtMost(value: Float, maximumValue: Float): Float {
    return if (value > maximumValue) maximumValue else value
}

fun coerceAtMost(value: Int, maximumValue: Int): Int {
    return if (value > maximumValue) maximumValue else value
}

fun coerceAtMost(value: Long, maximumValue: Long): Long {
    return if (value > maximumValue) maximumValue else value
}

/**
 * A NaN value fails both comparisons and comes back unchanged. coerceIn(5f, 0f, 3f) gives 3f,
 * while bounds of 4f and 3f throw.
 */
fun coerceIn(value: Float, minimumValue: Float, maximumValue: Float): Float {
    if (minimumValue > maximumValue) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.'
        )
    }
    return if (value < minimumValue) minimumValue else if (value > maximumValue) maximumValue else value
}

fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.'
        )
    }
    return if (value < minimumValue) minimumValue else if (value > maximumValue) maximumValue else value
}

/**
 * downTo(5, 2) yields 5, 4, 3, 2; if from is below to, the progression is empty.
 */
fun downTo(from: Int, to: Int): IntProgression {
    return IntProgression.fromClosedRange(from, to, -1)
}

fun until(from: Int, to: Int): IntRange {
    // If to is Int.MIN_VALUE, to - 1 would wrap to Int.MAX_VALUE, so an empty range is returned
    // instead. until(0, 3) gives 0..2.
    if (to <= Int.MIN_VALUE) {
        return IntRange.EMPTY
    }
    return IntRange(from, to - 1)
}

public infix fun IntProgression.withStep(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // The new step takes the receiver's direction: (10 downTo 1) withStep 3 gets step -3 and
    // yields 10, 7, 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}
