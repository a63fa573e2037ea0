package app.core

class IntRangeIterator(start: Int, private val end: Int, private val step: Int) : IntIterator() {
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
            // 8, 10.
            nextValue += step
        }
        return value
    }
}
