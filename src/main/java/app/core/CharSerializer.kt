/*
 * Serializes a Char as one primitive character value through kotlinx.serialization, writing it
 * with the encoder's char method and reading it with the decoder's, under the descriptor name
 * kotlin.Char.
 */
package app.core

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

object CharSerializer : KSerializer<Char> {

    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Char", PrimitiveKind.CHAR)

    override fun deserialize(decoder: Decoder): Char = decoder.decodeChar()

    override fun serialize(encoder: Encoder, value: Char) {
        encoder.encodeChar(value)
    }
}
