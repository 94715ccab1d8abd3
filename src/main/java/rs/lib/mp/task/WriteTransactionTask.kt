package rs.lib.mp.task

/** Marks a chain of database writes: running from start() until done(); may run again. */
class WriteTransactionTask {
    var isRunning = false
        private set

    fun start() { isRunning = true }

    fun done() { isRunning = false }
}
