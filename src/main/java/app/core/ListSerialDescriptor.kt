/*
 * Describes a list for kotlinx.serialization as a structure with one child, the element
 * descriptor, whose element names are decimal indices.
 */
package app.core

import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.SerialKind
import kotlinx.serialization.StructureKind

abstract class ListSerialDescriptor private constructor(
    private val elementDescriptor: SerialDescriptor
) : SerialDescriptor {

    override val elementsCount: Int
        get() = 1

    override val kind: SerialKind
        get() = StructureKind.LIST

    /**
     * Parses the name as an index, so "3" gives 3, while a non-numeric name such as "x" throws
     * IllegalArgumentException.
     */
    override fun getElementIndex(name: String): Int =
        name.toIntOrNull()
            ?: throw IllegalArgumentException("$name is not a valid list index")

    override fun getElementName(index: Int): String = index.toString()

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        // Any index other than 0 throws IndexOutOfBoundsException, because the single child
        // descriptor stands for every list position.
        require(index == 0) { throw IndexOutOfBoundsException("List descriptor has only one child element, index: $index") }
        return elementDescriptor
    }

    override fun equals(other: Any?): Boolean =
        (this === other) || (other is ListSerialDescriptor
                && elementDescriptor == other.elementDescriptor
                && serialName == other.serialName)


    override fun hashCode(): Int =
        elementDescriptor.hashCode() * 31 + serialName.hashCode()
}
