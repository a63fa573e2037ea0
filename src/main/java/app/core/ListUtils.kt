/*
 * Adds an in-place reversal extension for mutable lists using Collections.reverse.
 */
package app.core

import java.util.Collections

fun <T> MutableList<T>.reverse() {
    Collections.reverse(this)
}
