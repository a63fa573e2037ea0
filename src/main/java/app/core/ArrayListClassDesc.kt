/*
 * Describes a serialized list under the fixed serial name kotlin.collections.ArrayList.
 */
package app.core

import kotlinx.serialization.SerialDescriptor

class ArrayListClassDesc(elementDescriptor: SerialDescriptor) :
    ListDescriptorBase(elementDescriptor) {

    override val serialName: String
        get() = "kotlin.collections.ArrayList"
}
