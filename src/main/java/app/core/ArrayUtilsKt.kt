package app.core

inline fun <T> Array<out T>.asList(): List<T> = ArraysUtilJVM.asList(this)

/**
 * Fills this array or its subrange with the specified [element] value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled, 0 by default.
 * @param toIndex the end of the range (exclusive) to be filled, size of this array by default.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [fromIndex] or [toIndex] are out of range
 *         of this array indices or when `fromIndex > toIndex`.
 */
public inline fun FloatArray.fill(element: Float, fromIndex: Int = 0, toIndex: Int = size): Unit = java.util.Arrays.fill(this, fromIndex, toIndex, element)

/**
 * Fills this array or its subrange with the specified [element] value.
 *
 * @param fromIndex the start of the range (inclusive) to be filled, 0 by default.
 * @param toIndex the end of the range (exclusive) to be filled, size of this array by default.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [fromIndex] or [toIndex] are out of range
 *         of this array indices or when `fromIndex > toIndex`.
 */
public inline fun <T> Array<T>.fill(element: T, fromIndex: Int = 0, toIndex: Int = size): Unit {
    // Arrays.fill validates both bounds and fromIndex <= toIndex before writing, so a bad range
    // leaves the array unchanged.
    java.util.Arrays.fill(this, fromIndex, toIndex, element)
}

/**
 * Sorts the specified array with the given [comparator].
 */
public inline fun <T> Array<out T>.sort(comparator: Comparator<in T>): Unit {
    // With 0 or 1 elements, the comparator is never called. Arrays.sort on objects is stable, and
    // may throw IllegalArgumentException if the comparator breaks its contract.
    if (size > 1) java.util.Arrays.sort(this, comparator)
}

/**
 * Returns a copy of the range from [fromIndex] (inclusive) to [toIndex] (exclusive),
 * after checking [toIndex] against the size of this array.
 */
public inline fun ByteArray.copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
    copyOfRangeToIndexCheck(toIndex, size)
    // Arrays.copyOfRange accepts a toIndex past the end and pads with zeros. For a 4-byte array,
    // (1, 6) yields 5 bytes, the last two zero. It throws when fromIndex > toIndex or fromIndex is
    // outside 0..size.
    return java.util.Arrays.copyOfRange(this, fromIndex, toIndex)
}

/**
 * Copies this array or its subrange into the [destination] array and returns that array.
 *
 * It's calling `System.arraycopy` under the hood.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @return the [destination] array.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [startIndex] or [endIndex] are out of range
 *         of this array indices.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array starting at the
 *         specified [destinationOffset], or when that index is out of the [destination] array indices range.
 */
public inline fun ByteArray.copyInto(destination: ByteArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = size): ByteArray {
    // The length is endIndex - startIndex. For example, (offset 1, start 2, end 5) copies
    // source[2..4] into destination[1..3]. An end below start gives a negative length, which
    // throws. A copy within the same array behaves as if through a temporary buffer.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Copies this array or its subrange into the [destination] array and returns that array.
 *
 * It's calling `System.arraycopy` under the hood.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @return the [destination] array.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [startIndex] or [endIndex] are out of range
 *         of this array indices.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array starting at the
 *         specified [destinationOffset], or when that index is out of the [destination] array indices range.
 */
public inline fun FloatArray.copyInto(destination: FloatArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = size): FloatArray {
    // The same length and bounds rules apply as for the ByteArray version.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return destination
}

/**
 * Copies this array or its subrange into the [destination] array and returns that array.
 *
 * It's calling `System.arraycopy` under the hood.
 *
 * @param destination the array to copy to.
 * @param destinationOffset the position in the [destination] array to copy to, 0 by default.
 * @param startIndex the beginning (inclusive) of the subrange to copy, 0 by default.
 * @param endIndex the end (exclusive) of the subrange to copy, size of this array by default.
 *
 * @return the [destination] array.
 *
 * @throws IndexOutOfBoundsException or IllegalArgumentException when [startIndex] or [endIndex] are out of range
 *         of this array indices.
 * @throws IndexOutOfBoundsException when the subrange doesn't fit into the [destination] array starting at the
 *         specified [destinationOffset], or when that index is out of the [destination] array indices range.
 */
@Suppress("UNCHECKED_CAST")
public inline fun <T> Array<out T>.copyInto(destination: Array<T>, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = size): Array<T> {
    // If an element does not fit the destination's runtime type, ArrayStoreException is thrown
    // after the preceding elements are already copied.
    System.arraycopy(this, startIndex, destination, destinationOffset, endIndex - startIndex)
    return (destination as Array<T>)
}
