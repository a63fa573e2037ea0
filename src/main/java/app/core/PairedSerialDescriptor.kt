/*
 * Supplies a kotlinx.serialization map descriptor from a serial name and a key and a value
 * descriptor: kind MAP, two elements, and element names that are the decimal index.
 */
package app.core

import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.SerialKind
import kotlinx.serialization.StructureKind

/**
 * Describes a map: even elements are keys, odd elements values, named by their index.
 */
internal abstract class PairedSerialDescriptor(
    override val serialName: String,
    val keyDescriptor: SerialDescriptor,
    val valueDescriptor: SerialDescriptor
) : SerialDescriptor {
    override val kind: SerialKind get() = StructureKind.MAP
    override val elementsCount: Int get() = 2

    override fun getElementName(index: Int): String = index.toString()

    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid map index")

    override fun isElementOptional(index: Int): Boolean = false

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /**
     * Chooses by parity, so index 4 gives the key descriptor and index 5 the value descriptor.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        if (index % 2 == 0) keyDescriptor else valueDescriptor
}
