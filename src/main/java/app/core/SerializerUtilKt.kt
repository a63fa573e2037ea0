package app.core

import kotlinx.serialization.KSerializer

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
