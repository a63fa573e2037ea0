/*
 * Pair descriptor passing its name and both element descriptors to PairedSerialDescriptor.
 */
package app.core

import kotlinx.serialization.SerialDescriptor

internal class PairSerialDescriptor(
    name: String,
    firstDescriptor: SerialDescriptor,
    secondDescriptor: SerialDescriptor
) : PairedSerialDescriptor(name, firstDescriptor, secondDescriptor)
