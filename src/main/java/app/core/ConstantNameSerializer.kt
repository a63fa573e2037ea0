package app.core

import kotlinx.serialization.SerialDescriptor

/**
 * A list descriptor whose serial name is supplied by the caller.
 */
class ConstantNameSerializer(
    override val serialName: String,
    elementDescriptor: SerialDescriptor
) :
    ListDescriptorBase(elementDescriptor)
