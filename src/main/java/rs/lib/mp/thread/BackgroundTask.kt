package rs.lib.mp.thread

import rs.lib.mp.task.Task

/** Runs [doRun] off the main thread; the task finishes when the subclass calls [done]. */
abstract class BackgroundTask<T> : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        executor.execute {
            try {
                doRun()
            } catch (e: Exception) {
                rs.lib.mp.MpRuntime.getMainThread().post { errorFinish(e) }
            }
        }
    }

    fun done() = finish()
}
