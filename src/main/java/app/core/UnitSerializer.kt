/*
 * Serializes Unit with kotlinx.serialization by passing serialize, deserialize and patch to an
 * internal ObjectSerializer for Unit. The file-level suppression and opt-in permit calls into that
 * internal API.
 */
@file:Suppress("DEPRECATION_ERROR")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.ObjectSerializer

object UnitSerializer : KSerializer<Unit> {
    /**
     * Single shared delegate; its descriptor is returned as this serializer's own, with the serial
     * name "kotlin.Unit".
     */
    private val unitSerializer = ObjectSerializer<Unit>("kotlin.Unit", Unit)

    override val descriptor: SerialDescriptor
        get() = unitSerializer.descriptor

    override fun serialize(encoder: Encoder, value: Unit) = unitSerializer.serialize(encoder, value)
    override fun deserialize(decoder: Decoder) = unitSerializer.deserialize(decoder)
    override fun patch(decoder: Decoder, old: Unit) = unitSerializer.patch(decoder, old)
}
