/*
 * Holds the shared element loop for collection serializers, while subclasses supply the builder
 * and collection hooks. serialize writes a collection header with the size, then each element at
 * its index. deserialize and patch both go through read, starting from an empty builder or from
 * the old collection's builder.
 */
package app.core

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer

/**
 * Serializes a collection C element by element, in iteration order; reading fills a builder B,
 * which becomes the result.
 */
internal abstract class CollectionSerializer<E, C, B>(private val element: KSerializer<E>) : KSerializer<C> {
    /**
     * These hooks are the only way this class touches B and C: builder size and creation, capacity
     * and indexed insert, collection size and iteration, and conversion both ways.
     */
    protected abstract fun B.builderSize(): Int
    protected abstract fun emptyBuilder(): B
    protected abstract fun C.iterator(): Iterator<E>
    protected abstract fun B.checkCapacity(size: Int)
    protected abstract fun B.insert(index: Int, element: E)
    protected abstract fun C.collectionSize(): Int
    protected abstract fun C.toBuilder(): B
    protected abstract fun B.toResult(): C

    override fun serialize(encoder: Encoder, obj: C) {
        val size = obj.collectionSize()
        val output = encoder.beginCollection(descriptor, size, element)
        val iterator = obj.iterator()
        // This calls next exactly collectionSize times, so an iterator that yields fewer elements
        // throws NoSuchElementException.
        for (index in 0 until size) {
            output.encodeSerializableElement(descriptor, index, element, iterator.next())
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): C = read(decoder, emptyBuilder())

    /**
     * Elements read are added after those of old.
     */
    override fun patch(decoder: Decoder, old: C): C = read(decoder, old.toBuilder())

    private fun read(decoder: Decoder, builder: B): C {
        // New elements are placed after those already in the builder: with 2 old and 3 read, they
        // go to indices 2, 3 and 4.
        val start = builder.builderSize()
        val input = decoder.beginStructure(descriptor, element)
        // In sequential mode the size is known up front, so capacity is ensured once before the
        // indices from start to start + size - 1 are filled.
        if (input.decodeSequentially()) {
            val size = input.decodeCollectionSize(descriptor)
            builder.checkCapacity(start + size)
            for (index in start until start + size) {
                builder.insert(index, input.decodeSerializableElement(descriptor, index, element))
            }
        } else {
            // Otherwise the decoder names each element's index until READ_DONE, and each index is
            // shifted by start.
            while (true) {
                val index = input.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.READ_DONE) break
                builder.insert(start + index, input.decodeSerializableElement(descriptor, start + index, element))
            }
        }
        // The structure is closed only after every element has been read, and then the builder is
        // converted to the result.
        input.endStructure(descriptor)
        return builder.toResult()
    }
}
