/*
 * Wraps an okio Timeout and passes its timeout and deadline calls to the current delegate, which
 * setDelegate can swap at any time; the forwarded setters return whatever the delegate returns,
 * not this wrapper.
 */
package app.core

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import okio.Timeout

/**
 * A [Timeout] which forwards calls to another.
 */
open class ForwardingTimeout(delegate : Timeout) : Timeout() {

    var delegate: Timeout = delegate
        private set

    /**
     * Returns this so that a swap can be chained with other calls.
     */
    fun setDelegate(aDelegate: Timeout) : ForwardingTimeout {
        delegate = aDelegate
        return this
    }

    override fun timeout(timeout: Long, unit: TimeUnit): Timeout = delegate.timeout(timeout, unit)
    override fun timeoutNanos() = delegate.timeoutNanos()
    override fun hasDeadline() = delegate.hasDeadline()
    override fun deadlineNanoTime() = delegate.deadlineNanoTime()
    override fun deadlineNanoTime(duration: Long): Timeout = delegate.deadlineNanoTime(duration)
    @Throws(InterruptedIOException::class)
    override fun throwIfReached() = delegate.throwIfReached()
    /**
     * Clearing acts on the delegate itself, so it also affects any other holder of that Timeout.
     */
    override fun clearTimeout(): Timeout = delegate.clearTimeout()
    override fun clearDeadline(): Timeout = delegate.clearDeadline()
}
