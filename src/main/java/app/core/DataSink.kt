package app.core

import java.io.Closeable
import java.io.Flushable
import okio.Buffer
import okio.Timeout

/**
 * Destination for data taken from a [Buffer].
 */
interface DataSink : Closeable, Flushable {
    fun write(source: Buffer, byteCount: Long)

    fun timeout(): Timeout

    /**
     * Redeclared from Closeable and Flushable; implementers must define both.
     */
    override fun close()

    override fun flush()
}
