package app.core

import java.io.Closeable
import java.io.Flushable

/**
 * Destination for data taken from a [DataBuffer].
 */
interface DataSink : Closeable, Flushable {
    fun write(source: DataBuffer, byteCount: Long)

    fun timeout(): Timeout

    /**
     * Redeclared from Closeable and Flushable; implementers must define both.
     */
    override fun close()

    override fun flush()
}
