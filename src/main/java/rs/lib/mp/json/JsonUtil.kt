/*
 * Reads immutable kotlinx JSON trees by slash paths and builds changed copies; a null root, a
 * missing key or a step that isn't an object yields null, while parse throws on text that isn't a
 * JSON object.
 */
package rs.lib.mp.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** kotlinx JSON helpers; a path is keys joined by "/". */
object JsonUtil {
    @JvmStatic fun parse(text: String): JsonObject = Json.parseToJsonElement(text).jsonObject

    @JvmStatic fun findElement(json: JsonObject?, path: String): JsonElement? {
        var result: JsonElement? = json
        // Each step must be an object, so "a/b" on {"a":1} returns null at b.
        for (key in path.split('/')) result = (result as? JsonObject)?.get(key) ?: return null
        return result
    }

    @JvmStatic fun findObject(json: JsonObject?, path: String): JsonObject? = findElement(json, path) as? JsonObject

    @JvmStatic fun getString(json: JsonObject?, path: String): String? {
        val value = findElement(json, path)
        // JSON null gives null; numbers and booleans come back as their text, so 12.5 gives
        // "12.5".
        return if (value is JsonPrimitive && value !is JsonNull) value.content else null
    }

    @JvmStatic fun toJsonString(json: JsonElement): String = json.toString()

    /** A copy of [json] with [key] set to [value] (a JsonElement, or text); null removes the key. */
    @JvmStatic fun with(json: JsonObject, key: String, value: Any?): JsonObject {
        // JsonObject can't be changed, so the keys are copied into a new map and the original
        // keeps its own.
        val map = LinkedHashMap(json)
        when (value) {
            null -> map.remove(key)
            is JsonElement -> map[key] = value
            else -> map[key] = JsonPrimitive(value.toString())
        }
        return JsonObject(map)
    }
}
