package app.core

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.CompositeEncoder
import kotlinx.serialization.KSerializer

/**
 * Long array serializer.
 */
object LongArraySerializer : PrimitiveArraySerializer<Long, LongArray, LongList>(Long.serializer()), KSerializer<LongArray> {
    override fun collectionSize(content: LongArray): Int = content.size

    override fun writeContent(encoder: CompositeEncoder, content: LongArray, size: Int) {
        // Writes only the first size elements, so size must not exceed content.size.
        for (i in 0 until size)
            encoder.encodeLongElement(descriptor, i, content[i])
    }

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: LongList, checkIndex: Boolean) {
        // Appends in call order and ignores index for placement, so elements must be read with
        // ascending indexes.
        builder.append(decoder.decodeLongElement(descriptor, index))
    }

    override fun toBuilder(content: LongArray): LongList = LongList(content)
    override fun empty(): LongArray = LongArray(0)
}
