/*
 * Argument check that throws IllegalArgumentException naming the step when the flag is false.
 */
package app.core

object StepChecks {
    fun requirePositiveStep(isPositive: Boolean, step: Number) {
        require(isPositive) { "Step must be positive, was: $step." }
    }
}
