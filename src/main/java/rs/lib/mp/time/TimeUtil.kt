package rs.lib.mp.time

/** The app's clock. */
object TimeUtil {
    /** Now, in ms since 1970 (UTC). */
    @JvmStatic fun now(): Long = System.currentTimeMillis()
}
