package rs.lib.mp.event

open class Event

fun interface EventListener<T> {
    fun onEvent(value: T?)
}

/** A change event that carries what changed. */
class DeltaEvent(val delta: Any?) : Event()

object Callbacks {
    @JvmStatic fun create(callback: () -> Unit) = EventListener<Event> { callback() }
}
