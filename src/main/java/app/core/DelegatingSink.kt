/*
 * Forwards every write, flush, close and timeout call unchanged to the wrapped sink, so subclasses
 * override only the calls they change.
 */
package app.core

import okio.Buffer
import okio.Timeout

abstract class DelegatingSink(
    private val delegate: DataSink
) : DataSink {
    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    override fun flush() {
        delegate.flush()
    }

    override fun close() {
        delegate.close()
    }

    override fun timeout(): Timeout = delegate.timeout()

    override fun toString() = "${javaClass.simpleName}($delegate)"
}
