package rs.lib.mp.thread

import rs.lib.mp.MpRuntime

/** Merges the requests made until it runs into one later run of [action] on the main thread. */
class DelayedAction(private val action: () -> Unit, val name: String) {
    private var pending = false

    fun request() {
        if (pending) return
        pending = true
        MpRuntime.getMainThread().post {
            pending = false
            action()
        }
    }
}
