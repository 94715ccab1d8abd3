package rs.lib.mp.task

import common.lib.event.Signal
import rs.lib.mp.MpRuntime
import rs.lib.mp.event.Event
import java.util.concurrent.Executors

class TaskEvent(val task: Task) : Event()

/**
 * A unit of work that is started once and finishes once, with or without an error, or cancelled.
 * The finish callback runs before the finish signal.
 */
abstract class Task {
    var name: String? = null
    @JvmField val onFinishSignal = Signal<Event>()
    var onFinishCallback: FinishCallback? = null
    var error: Exception? = null
    private var running = false
    private var finished = false
    var isCancelled = false
        private set
    val isSuccess: Boolean get() = finished && !isCancelled && error == null
    val need: Boolean get() = doNeed()

    fun interface FinishCallback {
        fun onFinish(event: TaskEvent)
    }

    fun isRunning() = running

    fun start() {
        if (running || finished) throw IllegalStateException("Task already started: $name")
        try {
            // Children added in doInit() wait for doStart()
            doInit()
            running = true
            doStart()
        } catch (e: Exception) {
            running = true
            errorFinish(e)
        }
    }

    /** Starts a finished task once more, e.g. a failed load on Retry. */
    fun retry() {
        finished = false
        isCancelled = false
        error = null
        start()
    }

    fun cancel() {
        if (!running) return
        isCancelled = true
        doCancel()
        finish()
    }

    protected open fun doNeed() = true
    protected open fun doInit() {}
    protected abstract fun doStart()
    protected open fun doCancel() {}

    protected fun errorFinish(e: Exception) {
        error = e
        finish()
    }

    protected fun finish() {
        if (!running) return
        running = false
        finished = true
        val event = TaskEvent(this)
        onFinishCallback?.onFinish(event)
        onFinishSignal.dispatch(event)
    }

    companion object {
        /** Where background tasks run. */
        @JvmField
        val executor = Executors.newCachedThreadPool { r -> Thread(r, "task").apply { isDaemon = true } }
    }
}

/** Runs [doRun] off the main thread and finishes on the main thread. */
abstract class BaseTask : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        executor.execute {
            val result = runCatching { doRun() }
            MpRuntime.getMainThread().post {
                val e = result.exceptionOrNull()
                if (e != null) errorFinish(e as? Exception ?: RuntimeException(e)) else finish()
            }
        }
    }
}
