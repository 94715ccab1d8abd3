package rs.lib.mp

/** Stand-in for the crash-report service, which can't be had here: logs keys and exceptions. */
object CrashReporter {
    @JvmStatic fun getInstance() = this

    @JvmStatic fun setKey(key: String, value: Any?) { Logger.log("crash key $key=$value") }
    @JvmStatic fun setString(key: String, value: String?) = setKey(key, value)
    @JvmStatic fun setInt(key: String, value: Int) = setKey(key, value)
    @JvmStatic fun setParam(key: String, value: String?) = setKey(key, value)

    @JvmStatic fun report(e: Throwable) { Logger.error("crash report: $e", e.stackTraceToString()) }
    @JvmStatic fun exception(e: Throwable) = report(e)
    @JvmStatic fun logException(e: Throwable) = report(e)
}
