/*
 * Serializes lists as ArrayList with kotlinx.serialization: decoding fills an ArrayList builder,
 * and that builder is returned as the finished List, so no copy is made at the end.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.internal.ArrayListClassDesc

internal class ArrayListSerializer<E>(element: KSerializer<E>) :
    CollectionSerializer<E, List<E>, ArrayList<E>>(element) {
    override val descriptor: SerialDescriptor = ArrayListClassDesc(element.descriptor)

    override fun ArrayList<E>.builderSize(): Int = size

    override fun emptyBuilder(): ArrayList<E> = ArrayList()

    override fun List<E>.iterator(): Iterator<E> = iterator()

    override fun ArrayList<E>.checkCapacity(size: Int) = ensureCapacity(size)

    override fun ArrayList<E>.insert(index: Int, element: E) {
        add(index, element)
    }

    override fun List<E>.collectionSize(): Int = size

    /**
     * Reuses the list itself when it is already an ArrayList, so later inserts change the caller's
     * list; any other List is copied into a new ArrayList.
     */
    override fun List<E>.toBuilder(): ArrayList<E> = this as? ArrayList<E> ?: ArrayList(this)

    override fun ArrayList<E>.toResult(): List<E> = this
}
