package o.a.d0

import common.lib.event.Signal
import rs.lib.mp.event.Event

/** Marks a chain of database writes: running from start() until done(); may run again. */
class WriteTransactionTask {
    val onFinishSignal = Signal<Event>()
    var isRunning = false
        private set

    fun start() { isRunning = true }

    fun done() {
        isRunning = false
        onFinishSignal.dispatch(Event())
    }
}
