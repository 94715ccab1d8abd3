package yo.lib.gl.stage.landscape

import common.lib.event.Signal
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event

/** The landscapes that the app knows, by id. apply() dispatches the changed ones as a DeltaEvent of a list. */
class LandscapeInfoCollection {
    private val map = HashMap<String, LandscapeInfo>()
    private val changed = LinkedHashSet<LandscapeInfo>()
    val onChange = Signal<Event>()

    fun get(id: String): LandscapeInfo? = map[id]

    fun put(info: LandscapeInfo) {
        map[info.id] = info
        changed.add(info)
    }

    fun onInfoChange(info: LandscapeInfo) {
        changed.add(info)
    }

    fun apply() {
        if (changed.isEmpty()) return
        val list = changed.toList()
        changed.clear()
        onChange.dispatch(DeltaEvent(list))
    }

    companion object {
        private val instance = LandscapeInfoCollection()

        @JvmStatic fun geti() = instance
    }
}
