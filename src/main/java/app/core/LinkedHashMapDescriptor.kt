package app.core

import kotlinx.serialization.SerialDescriptor

/**
 * LinkedHashMap descriptor.
 */
internal class LinkedHashMapDescriptor(
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : PairedSerialDescriptor("kotlin.collections.LinkedHashMap", keyDescriptor, valueDescriptor)
