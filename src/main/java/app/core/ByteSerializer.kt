/*
 * Writes a Byte directly through the encoder and reads it back from the decoder unchanged.
 */
package app.core

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

object ByteSerializer : KSerializer<Byte> {
    /**
     * The BYTE kind tells formats to handle the value as a primitive byte.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveDescriptor("kotlin.Byte", PrimitiveKind.BYTE)

    override fun deserialize(decoder: Decoder): Byte {
        return decoder.decodeByte()
    }

    override fun serialize(encoder: Encoder, value: Byte) {
        encoder.encodeByte(value)
    }
}
