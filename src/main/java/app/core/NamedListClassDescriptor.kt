/*
 * List descriptor whose serial name the caller supplies.
 */
package app.core

import kotlinx.serialization.SerialDescriptor

class NamedListClassDescriptor(
    override val serialName: String,
    elementDescriptor: SerialDescriptor
) :
    ListDescriptorBase(elementDescriptor)
