/*
 * Wraps a serializer so that it also accepts and produces null values of that type.
 */
@file:OptIn(InternalSerializationApi::class)

package app.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer

fun <T : Any> nullable(serializer: KSerializer<T>): KSerializer<T?> = NullableSerializer(serializer)
