/*
 * Moves locations kept in the options JSON under "locations/location" into the database's location
 * table, then strips the "locations" node from options. doNeed reports whether that array still
 * exists; doRun first inserts the entries on the background thread, then posts the removal to the
 * main thread. Removal comes only after the insert returns, so the options copy is kept until the
 * database holds it. The task ends only when done() runs inside that posted block.
 */
package yo.host.locationsync

import app.core.json.JsonUtil
import rs.lib.mp.MpRuntime
import rs.lib.mp.thread.BackgroundTask
import yo.lib.mp.model.location.LocationUtil
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.location.database.LocationEntity
import yo.lib.model.location.database.LocationRepository
import yo.lib.model.repository.Options

/**
 * Reads locations from options, parses them and inserts them into the locations database.
 */
class LocationSyncTask : BackgroundTask<Any>() {

    override fun doNeed(): Boolean {
        // locations still stored in options have to be moved into the database
        return JsonUtil.findArray(Options.getRead().getJson(), "locations/location") != null
    }

    override fun doRun() {
        insertLocationsFromOptions()
        // Options are written on the main thread, so only that block enables modifications and
        // clears the node; without done() there the task would never finish.
        MpRuntime.getMainThread().post {
            val options = Options.getWrite()
            options.enableModifications()
            // remove locations from options json
            val json = options.json
            JsonUtil.removeNode(json, "locations")
            // Invalidation happens while modifications are still enabled, before they are turned
            // off again.
            options.invalidate()
            options.disableModifications()
            done()
        }
    }

    private fun insertLocationsFromOptions() {
        val options = Options.getRead()
        // This throws if the array is absent; the same condition makes doNeed return false.
        val locationsJson = JsonUtil.findArray(options.json, "locations/location")
                ?: throw IllegalStateException("Required value was null.")
        val list = mutableListOf<LocationRepository.LocationParcel>()
        val n = locationsJson.length()
        for (i in 0 until n) {
            val json = locationsJson.getJSONObject(i)
            // Entries whose normalized server id is null are dropped, so a list where no entry has
            // an id inserts nothing yet still clears options.
            val id = LocationUtil.normalizeId(JsonUtil.findString(JsonUtil.findObject(json, "server", false), "id"))
            // skip locations without server id
            if (id == null)
                continue
            val locationJson = JsonUtil.toJsonString(json)
            list.add(LocationRepository.LocationParcel(id, locationJson))
        }
        val locationEntities = list
                .map {
                    val e = LocationEntity()
                    e.locationId = it.id
                    e.json = it.json
                    e
                }
                .toTypedArray()
        val roomDatabase = OptionsDatabase.geti()
        val locationDao = roomDatabase.locationDao()
        // The array is spread into a vararg call, so all entries go in a single insertAll.
        locationDao.insertAll(*locationEntities)
    }
}
