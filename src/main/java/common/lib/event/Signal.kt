/*
 * Calls listeners in the order they were added; the copy-on-write list lets a listener be added or
 * removed during a dispatch, which goes on over its snapshot.
 */
package common.lib.event

import rs.lib.mp.event.EventListener
import java.util.concurrent.CopyOnWriteArrayList

class Signal<T> {
    private val listeners = CopyOnWriteArrayList<EventListener<T>>()

    fun add(listener: EventListener<T>) { listeners.add(listener) }
    fun remove(listener: EventListener<T>) { listeners.remove(listener) }
    fun removeAll() = listeners.clear()
    fun dispatch(value: T?) { for (listener in listeners) listener.onEvent(value) }
}
