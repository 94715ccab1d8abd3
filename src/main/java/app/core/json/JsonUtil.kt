/*
 * Reads and edits mutable org.json trees by slash paths, where every key but the last names a
 * nested object; a null root or a missing step makes reads return null and edits do nothing.
 */
package app.core.json

import org.json.JSONArray
import org.json.JSONObject

/** org.json helpers; a path is keys joined by "/". */
object JsonUtil {
    private fun parentOf(json: JSONObject?, path: String): JSONObject? {
        var result = json
        // For "a/b/c" this walks into a, then b, and leaves c for the caller.
        for (key in path.split('/').dropLast(1)) result = result?.optJSONObject(key)
        return result
    }

    @JvmStatic fun findArray(json: JSONObject?, path: String): JSONArray? =
        parentOf(json, path)?.optJSONArray(path.substringAfterLast('/'))

    @JvmStatic fun removeNode(json: JSONObject?, path: String) {
        parentOf(json, path)?.remove(path.substringAfterLast('/'))
    }

    @JvmStatic fun findString(json: JSONObject?, key: String): String? =
        if (json == null || json.isNull(key)) null else json.optString(key)

    @JvmStatic fun findObject(json: JSONObject, key: String, create: Boolean): JSONObject? {
        val result = json.optJSONObject(key)
        // With create set, a value under the key that isn't an object is overwritten by the new
        // empty object.
        if (result != null || !create) return result
        return JSONObject().also { json.put(key, it) }
    }

    @JvmStatic fun toJsonString(json: JSONObject): String = json.toString()
}
