/*
 * Decodes a lone JsonPrimitive through the tagged tree decoder. The init block pushes the fixed
 * "primitive" tag, decodeTaggedValue accepts only that tag and returns the wrapped element, and
 * decodeElementIndex always answers index 0.
 */
package app.core

import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

private class PrimitiveJsonDecoder (
    json: Json,
    override val jsonElement: JsonPrimitive
): JsonTreeDecoder(json, jsonElement) {

    override fun decodeElementIndex (descriptor: SerialDescriptor): Int = 0

    init {
        pushTag("primitive")
    }

    override fun decodeTaggedValue (tag: String): JsonElement {
        require (tag === "primitive") {
            "This input can only handle primitives with 'primitive' tag"
        }

        return jsonElement
    }
}
