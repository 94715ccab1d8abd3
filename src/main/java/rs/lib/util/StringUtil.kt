/*
 * Compares nullable strings by value and builds URL queries; values are UTF-8 form-encoded, so a
 * space becomes "+".
 */
package rs.lib.util

import java.net.URLEncoder

object StringUtil {
    @JvmStatic fun equal(a: String?, b: String?) = a == b

    /** "a=1&b" for {a=1, b=null}. */
    @JvmStatic fun toUrlParams(params: Map<String, String?>): String =
        params.entries.joinToString("&") { (key, value) -> if (value == null) key else key + "=" + URLEncoder.encode(value, "UTF-8") }
}
