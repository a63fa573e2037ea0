package app.core

import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

/**
 * A [Timeout] which forwards calls to another.
 */
open class ForwardingTimeout(delegate : Timeout) : Timeout() {

    var delegate: Timeout = delegate
        private set

    /**
     * Returns this so calls can be chained.
     */
    fun setDelegate(aDelegate: Timeout) : ForwardingTimeout {
        delegate = aDelegate
        return this
    }

    /**
     * Each call returns the delegate's result, not this wrapper, so chained calls continue on the
     * delegate.
     */
    override fun timeout(timeout: Long, unit: TimeUnit): Timeout = delegate.timeout(timeout, unit)
    override fun VaZnf0UaDMyxXizRk3ps2nCK() = delegate.VaZnf0UaDMyxXizRk3ps2nCK()
    override fun hasDeadline() = delegate.hasDeadline()
    override fun pqaBPk2cDUkILBuJdzQ() = delegate.pqaBPk2cDUkILBuJdzQ()
    override fun deadline(duration: Long): Timeout = delegate.deadline(duration)
    @Throws(InterruptedIOException::class)
    override fun throwIfReached() = delegate.throwIfReached()
    override fun BZScsy15hxPIHfV1S(): Timeout = delegate.BZScsy15hxPIHfV1S()
    override fun XeFnBV04fXAGvTgql4KG(): Timeout = delegate.XeFnBV04fXAGvTgql4KG()
}
