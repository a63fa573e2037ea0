/*
 * Serializes a Kotlin Boolean as a primitive: each direction calls the encoder's or decoder's own
 * boolean method, and the descriptor declares kind BOOLEAN.
 */
package app.core

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

internal object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, obj: Boolean) = encoder.encodeBoolean(obj)

    override fun deserialize(decoder: Decoder): Boolean = decoder.decodeBoolean()
}
