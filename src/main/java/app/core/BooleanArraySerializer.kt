/*
 * Serializes BooleanArray for kotlinx.serialization by building on its internal
 * PrimitiveArraySerializer, which the file-level annotations allow. Writing emits each boolean as
 * an indexed element of the shared descriptor. Reading appends each decoded boolean to a
 * BooleanArrayBuilder.
 */
@file:Suppress("DEPRECATION_ERROR", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.PrimitiveArraySerializer

object BooleanArraySerializer
    : PrimitiveArraySerializer<Boolean, BooleanArray, BooleanArrayBuilder>(Boolean.serializer()), KSerializer<BooleanArray> {
    override fun BooleanArray.collectionSize(): Int = size
    // Only the first size elements are written, and element i goes to descriptor index i.
    override fun writeContent(encoder: CompositeEncoder, content: BooleanArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeBooleanElement(descriptor, i, content[i])
        }
    }

    // checkIndex is ignored and values are appended in arrival order, so index only picks the
    // descriptor slot.
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: BooleanArrayBuilder, checkIndex: Boolean) {
        builder.add(decoder.decodeBooleanElement(descriptor, index))
    }

    override fun BooleanArray.toBuilder(): BooleanArrayBuilder = BooleanArrayBuilder(this)
    override fun empty(): BooleanArray = booleanArrayOf()
}
