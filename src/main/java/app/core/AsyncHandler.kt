/*
 * Base type for handlers that process one item of type T in a coroutine.
 */
package app.core

abstract class AsyncHandler<T> {
    suspend abstract fun handleAsync(item: T)

}
