/*
 * Decodes a structure from a JSON object by walking the descriptor's elements in order, yielding
 * only those whose tag is a key in the object, and rejecting leftover keys when the structure
 * ends.
 */
package app.core

import kotlinx.serialization.PolymorphicKind
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.json.UnknownKeyException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal open class JsonObjectDecoder(json: Json,
                                 private val value: JsonObject) : JsonTreeDecoder(json,
    value
) {

    override fun getCurrentElement(tag: String): JsonElement =
        getValue(jsonObject, tag)


    override val jsonObject: JsonObject get() = value
    private var currentIndex = 0

    /**
     * currentIndex persists across calls, so each call resumes after the last returned element;
     * for example, with tags a, b, c and only b present, the calls return 1 and then -1, which
     * ends decoding.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (currentIndex < descriptor.elementsCount) {
            val name = descriptor.getTag(currentIndex++)
            if (name in jsonObject) return currentIndex - 1
        }
        return -1
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        if (!configuration.ignoreUnknownKeys && descriptor.kind !is PolymorphicKind) {
            val keys = keysOf(descriptor)
            for (key in jsonObject.keys) {
                if (key !in keys) {
                    throw UnknownKeyException(key, jsonObject.toString())
                }
            }
        }
    }
}
