package rs.lib.util

import rs.lib.mp.CrashReporter

/** Checks that report a failure and let the caller go on: they don't throw. */
object Assert {
    @JvmStatic fun assertTrue(value: Boolean, message: String) {
        if (!value) CrashReporter.report(IllegalStateException("Assertion failed: $message"))
    }

    @JvmStatic fun assertNotNull(value: Any?, message: String) = assertTrue(value != null, message)
}
