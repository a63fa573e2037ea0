package app.core

import kotlinx.serialization.KSerializer

/**
 * Wraps a non-null serializer so null values can also be encoded.
 */
fun <T : Any> nullable(serializer: KSerializer<T>): KSerializer<T?> = NullableSerializer(serializer)
