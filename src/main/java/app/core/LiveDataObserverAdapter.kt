package app.core

import androidx.lifecycle.Observer

/**
 * An observer that calls [callback]. Adapters of the same callback are equal, so a new adapter
 * removes the observer that an earlier one added.
 */
class LiveDataObserverAdapter<T>(private val callback: (T) -> Unit) : Observer<T> {
	override fun onChanged(value: T) = callback(value)

	override fun equals(other: Any?) = other is LiveDataObserverAdapter<*> && other.callback == callback

	override fun hashCode() = callback.hashCode()
}
