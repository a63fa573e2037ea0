/*
 * Id provider whose every read returns the current System.nanoTime.
 */
package app.core

object NanoClock : ItemIdProvider() {
	override val id: Long
		get() = System.nanoTime()
}
