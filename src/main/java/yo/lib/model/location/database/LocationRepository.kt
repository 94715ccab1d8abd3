/*
 * Mirrors the in-memory LocationInfoCollection into the location table of OptionsDatabase. At
 * startup readFromDatabase fills the collection from stored rows, adding each valid location's
 * city first and a built-in default when its id is missing. After startModelListening, add, change
 * and remove events queue ids in writeList or deleteList and request a delayed validate. That
 * validate starts a DeleteTask for queued removals, then a WriteTask of JSON parcels. Only one
 * WriteTask runs at a time; its finish listener restarts with ids queued meanwhile and ends
 * writeTransactionTask once the queue is empty.
 */
package yo.lib.model.location.database

import kotlinx.serialization.json.jsonObject
import rs.lib.mp.task.WriteTransactionTask
import rs.lib.mp.Logger as MpLog
import rs.lib.mp.CrashReporter
import rs.lib.mp.thread.ThreadChecker
import rs.lib.mp.task.BaseTask
import rs.lib.mp.task.Task
import rs.lib.mp.thread.DelayedAction
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationUtil
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

class LocationRepository {
    /**
     * Ids whose current JSON must be inserted. After parcels are built it is swapped for a fresh
     * list rather than cleared.
     */
    private var writeList: MutableList<String> = ArrayList()
    /**
     * Ids awaiting deletion. scheduleDelete also drops the id from writeList so the write that
     * validate runs after the delete cannot put the row back.
     */
    private var deleteList: MutableList<String> = ArrayList()
    private var isModelListening: Boolean = false
    /**
     * While false, assertMainThread does nothing; readFromDatabase checks the thread regardless.
     */
    private var isMainThreadProtectionEnabled: Boolean = false
    /**
     * Set by readFromDatabase to true when the table had no rows at all.
     */
    private var isFirstLaunch = false
    private val onValidate = { validate() }
        /**
         * Every queueing path calls request on this action instead of calling validate directly,
         * so persistence runs later rather than inside the collection's event.
         */
        private val validateAction = DelayedAction(onValidate, "LocationRepository.validate")
    /**
     * Started when a write chain begins and marked done when the queue drains, so holders of
     * getWriteTransactionTask can see that writes are in flight.
     */
    private val writeTransactionTask = WriteTransactionTask()
    /**
     * Non-null while a WriteTask runs; writePending returns early then, and the finish listener
     * takes over the queue.
     */
    private var currentWriteTask: Task? = null

    fun setMainThreadProtectionEnabled(v: Boolean) {
        this.isMainThreadProtectionEnabled = v
    }

    private fun assertMainThread() {
        if (!isMainThreadProtectionEnabled) return
        ThreadChecker.check()
    }

    fun isFirstLaunch(): Boolean {
        return isFirstLaunch
    }

    fun setFirstLaunch(v: Boolean) {
        isFirstLaunch = v;
    }

    fun getWriteTransactionTask() = this.writeTransactionTask

    fun startModelListening() {
        // A second call would register every listener twice and queue each event twice.
        if (isModelListening) throw IllegalStateException("Already listening to model")
        LocationInfoCollection.onAddedEvent.add(object : EventListener<LocationInfo> {
            override fun onEvent(value: LocationInfo?) {
                onLocationInfoAdded(checkNotNull(value))
            }
        })
        LocationInfoCollection.onRemovedEvent.add(object : EventListener<LocationInfo> {
            override fun onEvent(value: LocationInfo?) {
                onLocationInfoRemoved(checkNotNull(value))
            }
        })
        LocationInfoCollection.onChangeEvent.add(object : EventListener<Event> {
            override fun onEvent(value: Event?) {
                // Assumes change events are DeltaEvents carrying a LocationInfoCollection.Delta;
                // anything else fails the cast. Each changed location schedules a write of its
                // whole current JSON.
                val delta = (value as DeltaEvent).delta as LocationInfoCollection.Delta
                for (change in delta.getLocationDeltas()) {
                    val locationId = change.locationId
                    val info = LocationInfoCollection.get(locationId)
                    onLocationInfoChange(info)
                }
            }
        })
        isModelListening = true
    }

    fun readFromDatabase() {
        ThreadChecker.check()
        val dao = OptionsDatabase.geti().locationDao()
        val allLocations = dao.all
        isFirstLaunch = allLocations.isEmpty()
        // Keyed by locationId, so if two rows share an id the later one in dao.all wins.
        val map = HashMap<String, LocationEntity>()
        for (l in allLocations) {
            val id = l.locationId
            map[id] = l
        }
        // HashMap order is unspecified, so a city may be reached before or after the locations
        // that point to it; the getOrNull checks keep it from being added twice.
        for (entry in map.entries) {
            val id = entry.key
            val entity = entry.value
            // A row with null json throws here and aborts the rest of the load, including the
            // default below.
            val info = LocationInfo.fromJson(entity.json!!)
            val server = info.serverInfo
            if (server.isValid) {
                // The city of a valid location must be loaded before the location itself
                val cityId = LocationUtil.getCityId(server.id)
                var city = LocationInfoCollection.getOrNull(cityId)
                if (city == null) {
                    val cityEntity = map[cityId]
                    if (cityEntity == null) {
                        CrashReporter.setKey("id", id)
                        CrashReporter.setKey("cityId", cityId)
                        CrashReporter.report(java.lang.IllegalStateException("cityInfo missing"))
                        // Skips this location only: later entries and the Oxford default are
                        // still added.
                        continue
                    }
                    city = LocationInfo.fromJson(cityEntity.json!!)
                    LocationInfoCollection.add(city)
                }
            }

            // Skipped when this entry was already added earlier as some other location's city.
            if (LocationInfoCollection.getOrNull(id) == null) LocationInfoCollection.add(info)
        }

        // Oxford is always present as a default location
        if (!map.containsKey("gn:2640729")) {
            // The test looks only at stored ids, so the default is added on first launch or
            // whenever the table lacks that id.
            val jsonString = """        {
            "landscape": "com.yowindow.village",
		    "server": {
                "id": "gn:2640729",
                "name": "Oxford",
                "path": "2635167/6269131/2640729",
                "latitude": "51.75",
                "longitude": "-1.26",
                "e_time_zone": "01:00",
                "season_map": "02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter",
                "icao": "EGTK",
                "e_digest": "c2f98733a6e2bbcce98286a1694b0d47_01:00"
            }
        }"""
            val jsonObject = rs.lib.mp.json.JsonUtil.parse(jsonString).jsonObject
            val location = LocationInfo(null)
            // Unparseable built-in data is treated as fatal rather than skipped like a missing
            // city.
            if (!location.loadFromJson(jsonObject)) throw RuntimeException("oxford data are broken")
            LocationInfoCollection.add(location)
        }
    }

    private fun deletePending() {
        if (deleteList.size == 0) return
        deletePending(deleteList)
        // A new list instead of clear(), because the started DeleteTask keeps a reference to the
        // old one.
        deleteList = ArrayList()
    }

    private fun deletePending(ids: List<String>) {
        assertMainThread()
        val task = DeleteTask(ids)
        // The delete task is not tracked, so nothing here orders it against the write started
        // right after in validate.
        task.start()
    }

    private fun onLocationInfoAdded(info: LocationInfo) {
        assertMainThread()
        // Unlike scheduleWrite, this appends without a contains check, so an id can be queued
        // twice.
        writeList.add(info.getId())
        validateAction.request()
    }

    private fun onLocationInfoChange(info: LocationInfo) {
        assertMainThread()
        MpLog.i(LOG_TAG, "onLocationInfoChanged: ${info.getId()}")
        scheduleWrite(info.getId())
    }

    private fun onLocationInfoRemoved(info: LocationInfo) {
        assertMainThread()
        MpLog.i(LOG_TAG, "onLocationInfoRemoved: ${info.getId()}")
        scheduleDelete(info.getId())
    }

    private fun scheduleDelete(id: String) {
        if (!deleteList.contains(id)) {
            deleteList.add(id)
        }
        writeList.remove(id)
        validateAction.request()
    }

    private fun scheduleWrite(id: String) {
        if (!writeList.contains(id)) {
            writeList.add(id)
        }
        validateAction.request()
    }

    private fun validate() {
        assertMainThread()
        deletePending()
        writePending()
    }

    private fun writePending() {
        // Ids stay queued and are written when the running task finishes.
        if (currentWriteTask != null) return
        // Paired with done() at the end of the listener; restarts inside the chain do not start it
        // again.
        writeTransactionTask.start()
        // JSON is captured now on the calling thread, so the task writes a snapshot taken at this
        // moment.
        val parcels = LocationParcel.listFromIds(writeList)
        writeList = ArrayList()
        val task = WriteTask(parcels)
        task.name = "write locations"
        task.onFinishSignal.add(onWriteTaskFinish)
        currentWriteTask = task
        task.start()
    }

    private val onWriteTaskFinish: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            assertMainThread()
            // The listener detaches from the finished task; a restarted task registers it again
            // below.
            checkNotNull(currentWriteTask).onFinishSignal.remove(this)
            // Ids queued while the last batch ran, for example two changes arriving mid-write,
            // form the next batch.
            if (writeList.size != 0) {
                MpLog.i(LOG_TAG, "restarting write task ...")
                val parcels = LocationParcel.listFromIds(writeList)
                writeList = ArrayList()
                val task = WriteTask(parcels)
                task.name = "write locations"
                task.onFinishSignal.add(this)
                currentWriteTask = task
                task.start()
                return
            }
            currentWriteTask = null
            // Reached only when no ids were queued during the last write.
            writeTransactionTask.done()
        }
    }

    private inner class WriteTask constructor(private val parcels: List<LocationParcel>) : BaseTask() {
        
        override fun doRun() {
            MpLog.i(LOG_TAG, "LocationRepository.WriteTask() start, count=${parcels.size}")
            val entities = ArrayList<LocationEntity>()
            for (parcel in parcels) {
                val entity = LocationEntity()
                entity.locationId = parcel.id
                entity.json = parcel.json
                entities.add(entity)
            }
            val dao = OptionsDatabase.geti().locationDao()
            // One call inserts the whole batch built from the parcels.
            dao.insertAll(*entities.toTypedArray<LocationEntity>())
        }
    }

    private inner class DeleteTask constructor(private val ids: List<String>) : BaseTask() {
        
        override fun doRun() {
            MpLog.i(LOG_TAG, "DeleteTask: run count ${ids.size}")
            val entities = ArrayList<LocationEntity>()
            for (id in ids) {
                // Only the id is set; json is left unset on these entities.
                val entity = LocationEntity()
                entity.locationId = id
                entities.add(entity)
            }

            val dao = OptionsDatabase.geti().locationDao()
            val array = entities.toTypedArray<LocationEntity>()
            dao.delete(*array)
            MpLog.i(LOG_TAG, "DeleteTask: finished")
        }
    }

    data class LocationParcel constructor(val id: String, val json: String) {
        companion object {
            fun listFromIds(ids: List<String>): List<LocationParcel> {
                val result = ArrayList<LocationParcel>()
                for (id in ids) {
                    // get is called for each queued id, so it expects every queued id to still
                    // exist in the collection.
                    val info = LocationInfoCollection.get(id)
                    result.add(LocationParcel(id, info.toJson()))
                }
                return result
            }
        }
    }

    companion object {
        const private val LOG_TAG = "LocationRepository"
    }
}
