@file:OptIn(InternalSerializationApi::class)

package app.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.internal.NullableSerializer

/** Returns this serializer if it already accepts null, otherwise wraps it in a [NullableSerializer]. */
fun <T : Any> KSerializer<T>.nullable(): KSerializer<T?> = when {
    // An already nullable descriptor means null is handled, so it is not wrapped twice.
    descriptor.isNullable -> this as KSerializer<T?>
    else -> NullableSerializer(this)
}

/** Creates a [MapEntrySerializer] from the given key and value serializers. */
fun <K, V> mapEntrySerializer(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
): KSerializer<Map.Entry<K, V>> = MapEntrySerializer(keySerializer, valueSerializer)
