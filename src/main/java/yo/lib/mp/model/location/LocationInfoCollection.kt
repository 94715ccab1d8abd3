/*
 * Holds every loaded location in one process-wide map that keeps insertion order and notifies
 * listeners of each change. add and remove update the map first and then dispatch the info on
 * onAddedEvent or onRemovedEvent. onLocationChange sends no per-field detail: it wraps the
 * location's current server landscapes in a Delta inside a DeltaEvent. After
 * setMainThreadProtectionEnabled(true), the three mutators run ThreadChecker.check before doing
 * anything; reads are never checked.
 */
package yo.lib.mp.model.location

import common.lib.event.Signal
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.thread.ThreadChecker

/** All locations of the app, keyed by their denormalized ids; get, getOrNull and remove take either form. */
object LocationInfoCollection {
    private val map = LinkedHashMap<String, LocationInfo>()
    private var isMainThreadProtectionEnabled = false

    @JvmField val onAddedEvent = Signal<LocationInfo>()
    @JvmField val onRemovedEvent = Signal<LocationInfo>()
    /** Dispatches a [DeltaEvent] with a [Delta]. */
    @JvmField val onChangeEvent = Signal<Event>()

    class Delta(private val locationDeltas: List<LocationDelta>) {
        fun getLocationDeltas() = locationDeltas
        override fun toString() = locationDeltas.joinToString("\n")
    }

    /**
     * Normalizing and then denormalizing maps both id forms to one key: "2640729" becomes
     * "gn:2640729" and then "2640729". An id starting with "#" passes through unchanged.
     */
    private fun key(id: String) = LocationUtil.denormalizeId(LocationUtil.normalizeId(id))

    private fun checkThread() {
        if (isMainThreadProtectionEnabled) ThreadChecker.check()
    }

    @JvmStatic fun getOnChange() = onChangeEvent

    @JvmStatic fun setMainThreadProtectionEnabled(value: Boolean) {
        isMainThreadProtectionEnabled = value
    }

    /**
     * Returns the map itself, so callers see later adds and removes.
     */
    @JvmStatic fun getAll(): Map<String, LocationInfo> = map

    @JvmStatic fun getOrNull(id: String?): LocationInfo? = if (id == null) null else map[key(id)]

    @JvmStatic fun get(id: String): LocationInfo = getOrNull(id) ?: throw IllegalStateException("Location not found: $id")

    @JvmStatic fun add(info: LocationInfo) {
        checkThread()
        val id = key(info.getId())
        // A duplicate throws instead of replacing, so onAddedEvent fires at most once per key.
        if (map.containsKey(id)) throw IllegalStateException("Location already added: $id")
        map[id] = info
        onAddedEvent.dispatch(info)
    }

    @JvmStatic fun remove(info: LocationInfo) {
        checkThread()
        // An absent id returns without dispatching onRemovedEvent.
        map.remove(key(info.getId())) ?: return
        onRemovedEvent.dispatch(info)
    }

    /** Called by [LocationInfo.apply]. */
    @JvmStatic fun onLocationChange(info: LocationInfo) {
        checkThread()
        // The delta holds exactly one LocationDelta, with the id as the info reports it.
        val delta = Delta(listOf(LocationDelta(info.getId(), info.getServerInfo().getLandscapes())))
        onChangeEvent.dispatch(DeltaEvent(delta))
    }
}
