/*
 * Writes info, warning and error lines under the fixed tag, and format-string lines under the
 * caller's tag.
 */
package rs.lib.mp

import android.util.Log

/** The app's log, written to android.util.Log. */
object Logger {
    private const val TAG = "yo"

    /**
     * Formats only when args are given, so a message with a literal % and no args is logged as it
     * is; ("%d s", 5) gives "5 s".
     */
    private fun text(fmt: String, args: Array<out Any?>) = if (args.isEmpty()) fmt else String.format(fmt, *args)

    @JvmStatic fun log(message: String) { Log.i(TAG, message) }
    @JvmStatic fun warn(message: String) { Log.w(TAG, message) }
    @JvmStatic fun error(message: String, detail: String) { Log.e(TAG, "$message\n$detail") }
    @JvmStatic fun debug(tag: String, fmt: String, vararg args: Any?) { Log.d(tag, text(fmt, args)) }
    @JvmStatic fun i(tag: String, fmt: String, vararg args: Any?) { Log.i(tag, text(fmt, args)) }
    @JvmStatic fun d(tag: String, fmt: String, vararg args: Any?) { Log.d(tag, text(fmt, args)) }
    @JvmStatic fun w(tag: String, fmt: String, vararg args: Any?) { Log.w(tag, text(fmt, args)) }
}
