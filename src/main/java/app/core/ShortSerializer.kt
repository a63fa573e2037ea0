/*
 * Writes a Short as the format's short primitive and reads it back the same way; the descriptor's
 * SHORT kind and kotlin.Short name tell formats to treat it as a built-in short.
 */
package app.core

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveDescriptor
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

/**
 * Short primitive serializer.
 */
object ShortSerializer : KSerializer<Short> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Short", PrimitiveKind.SHORT)

    override fun serialize(encoder: Encoder, value: Short) {
        encoder.encodeShort(value)
    }

    override fun deserialize(decoder: Decoder): Short {
        return decoder.decodeShort()
    }

    /**
     * Patching just defers to the KSerializer default.
     */
    override fun patch(decoder: Decoder, old: Short): Short {
        return super.patch(decoder, old)
    }
}
