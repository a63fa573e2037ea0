/*
 * Declares a buffered byte-reading contract that is both an okio Source and an NIO
 * ReadableByteChannel. It exposes its backing okio Buffer alongside reads of fixed-width numbers,
 * byte arrays and UTF-8 or charset-decoded strings, plus skipping, peeking, ByteString searches
 * and option selection.
 */
package app.core

import java.io.EOFException
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import okio.Buffer
import okio.ByteString
import okio.Options
import okio.Source

interface BufferedSource : Source, ReadableByteChannel {

    val buffer: Buffer

    fun request(byteCount: Long): Boolean

    @Throws(EOFException::class)
    fun require(byteCount: Long)

    fun exhausted(): Boolean

    fun readByte(): Byte

    fun readShort(): Short

    fun readInt(): Int

    fun readLong(): Long

    fun skip(byteCount: Long)

    fun peek(byteCount: Long) : ByteString

    fun readByteArray(byteCount: Long): ByteArray

    @Throws(EOFException::class)
    fun readTo(sink: Buffer, byteCount: Long)

    fun indexOfByteString(bytes: ByteString): Long

    @Throws(EOFException::class)
    fun readFully(sink: ByteArray)

    fun select(options: Options): Int

    @Throws(EOFException::class)
    fun readUtf8(byteCount: Long): String

    fun readString(charset: Charset): String

    @Throws(EOFException::class)
    fun readUtf8Line(): String

    fun indexOfBytes(bytes: ByteString) : Long

    fun getSize(): Long
}
