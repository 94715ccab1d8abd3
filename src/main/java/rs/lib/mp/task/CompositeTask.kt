package rs.lib.mp.task

import rs.lib.mp.event.EventListener

/**
 * Runs its children: a "parallel" child starts at once, a "successive" one when all added before
 * it have finished. Children may be added while it runs; it finishes after all of them. A failed
 * critical child gives its error to the whole.
 */
open class CompositeTask : Task() {
    private class Child(val task: Task, val critical: Boolean, val successive: Boolean)

    private val children = ArrayList<Child>()
    private var next = 0
    private var starting = false

    private val onChildFinish = EventListener<rs.lib.mp.event.Event> { e ->
        val task = (e as TaskEvent).task
        val child = children.first { it.task === task }
        if (child.critical && task.error != null && error == null) error = task.error
        startChildren()
    }

    @JvmOverloads
    fun add(task: Task, critical: Boolean = false, mode: String = "parallel") {
        children.add(Child(task, critical, mode == "successive"))
        if (isRunning()) startChildren()
    }

    override fun doStart() = startChildren()

    override fun doCancel() {
        for (child in children) child.task.cancel()
    }

    private fun startChildren() {
        if (starting || !isRunning()) return
        starting = true
        while (next < children.size) {
            val child = children[next]
            if (child.successive && children.subList(0, next).any { it.task.isRunning() }) break
            next++
            child.task.onFinishSignal.add(onChildFinish)
            child.task.start()
        }
        starting = false
        if (next == children.size && children.none { it.task.isRunning() }) finish()
    }
}
