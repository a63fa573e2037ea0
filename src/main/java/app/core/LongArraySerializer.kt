/*
 * Serializes a LongArray as a list of long elements by reusing the library's internal
 * primitive-array machinery, which the file-level suppressions and opt-in make reachable. Encoding
 * writes indices 0 until size in order; decoding appends each element to a LongList builder seeded
 * from an array, and empty supplies a zero-length result.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.PrimitiveArraySerializer

/**
 * Long array serializer.
 */
object LongArraySerializer : PrimitiveArraySerializer<Long, LongArray, LongList>(Long.serializer()), KSerializer<LongArray> {
    override fun LongArray.collectionSize(): Int = size

    override fun writeContent(encoder: CompositeEncoder, content: LongArray, size: Int) {
        for (i in 0 until size)
            encoder.encodeLongElement(descriptor, i, content[i])
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: LongList, checkIndex: Boolean) {
        builder.add(decoder.decodeLongElement(descriptor, index))
    }

    override fun LongArray.toBuilder(): LongList = LongList(this)
    override fun empty(): LongArray = LongArray(0)
}
