package rs.lib.mp

/** Debugging aids. */
object DebugUtil {
    /** The stack trace of the caller, as text. */
    @JvmStatic fun stackTrace(): String = Throwable().stackTraceToString()
}
