package dralalio.launcher.util

import java.util.concurrent.atomic.AtomicLong

/** Hands out ids unique within the process, for tiles that have no id of their own. */
object IdGenerator {
	private val next = AtomicLong(1L shl 40)

	fun nextId(): Long = next.getAndIncrement()
}
