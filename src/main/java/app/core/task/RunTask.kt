package app.core.task

import rs.lib.mp.task.Task

/** Runs [doRun] on the thread that starts it, then finishes. */
abstract class RunTask<T> : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        doRun()
        finish()
    }
}
