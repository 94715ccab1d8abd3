package rs.lib.mp.thread

import android.os.Looper

object ThreadChecker {
    private fun isMainThread() = Looper.getMainLooper().isCurrentThread

    /** Throws off the main thread. */
    @JvmStatic fun check() {
        if (!isMainThread()) throw IllegalStateException("Not the main thread: " + Thread.currentThread().name)
    }

    /** Throws on the main thread. */
    @JvmStatic fun checkBackground() {
        if (isMainThread()) throw IllegalStateException("Main thread where a background thread is expected")
    }
}
