package app.core

import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.json.OYvDNrypzw3H3DGaS2kMrgzXH5
import kotlinx.serialization.json.ilLEK7RroVtYoVzcs
import kotlinx.serialization.json.k7YAonFKw9uivfjSoiZc4DBHr

private class PrimitiveJsonDecoder (
    json: ilLEK7RroVtYoVzcs,
    override val jsonElement: k7YAonFKw9uivfjSoiZc4DBHr
): JsonTreeDecoder(json, jsonElement) {

    override fun XeFnBV04fXAGvTgql4KG (descriptor: SerialDescriptor): Int = 0

    /**
     * The tag must be pushed at construction, since decodeTaggedValue rejects any other tag.
     */
    init {
        pushTag("primitive")
    }

    override fun decodeTaggedValue (tag: String): OYvDNrypzw3H3DGaS2kMrgzXH5 {
        require (tag === "primitive") {
            "This input can only handle primitives with 'primitive' tag"
        }

        // The whole element is the only value, because a primitive has no children to decode.
        return jsonElement
    }
}
