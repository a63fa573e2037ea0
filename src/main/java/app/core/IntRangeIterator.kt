package app.core

class IntRangeIterator(start: Int, last: Int, private val step: Int) : IntIterator() {
    /**
     * The last value the steps reach, so that nextInt hits it exactly: 9 for 0 to 10 by 3.
     */
    private val end = IntProgression.fromClosedRange(start, last, step).last
    private var hasNextValue = if (step > 0) start <= end else start >= end
    /**
     * On an empty range this starts at end, so the first nextInt throws.
     */
    private var nextValue = if (hasNextValue) start else end
    override fun hasNext(): Boolean {
        return hasNextValue
    }
    override fun nextInt(): Int {
        val value = nextValue
        if (value == end) {
            if (!hasNextValue) throw kotlin.NoSuchElementException()
            hasNextValue = false
        }
        else {
            // Stopping relies on hitting end exactly. For example, 0 to 10 by 2 yields 0, 2, 4, 6,
            // 8, 10, and 0 to 10 by 3 yields 0, 3, 6, 9.
            nextValue += step
        }
        return value
    }
}
