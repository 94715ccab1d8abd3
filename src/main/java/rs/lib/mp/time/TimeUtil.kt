package rs.lib.mp.time

/** The app's clock. */
object TimeUtil {
    /** Now, in ms since 1970 (UTC). */
    @JvmStatic fun now(): Long = System.currentTimeMillis()

    /** The age of something [seconds] old: "90 s", "5 min", "2 h". */
    @JvmStatic fun formatAge(seconds: Long): String = when {
        seconds < 120 -> "$seconds s"
        seconds < 2 * 3600 -> "${seconds / 60} min"
        else -> "${seconds / 3600} h"
    }
}
