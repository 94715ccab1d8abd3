/*
 * Checks that a location removed from LocationInfoCollection right after apply is not written to
 * the table, while another added location is. The wait needs both a non-empty table and an idle
 * write task before the row ids are compared.
 */
package yo.lib.model.location.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.locationJson
import yo.waitFor

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryWriteTest {
    @Test
    fun removedLocationIsNotWrittenBack() {
        val repository = LocationRepository()
        repository.startModelListening()
        val info = LocationInfo.fromJson(locationJson("gn:8"))
        LocationInfoCollection.add(info)
        LocationInfoCollection.add(LocationInfo.fromJson(locationJson("gn:9")))
        // apply leaves a write for gn:8 pending, and the removal that follows must cancel it.
        info.apply()
        LocationInfoCollection.remove(info)
        waitFor { OptionsDatabase.geti().locationDao().all.isNotEmpty() && !repository.getWriteTransactionTask().isRunning }
        assertEquals(listOf("gn:9"), OptionsDatabase.geti().locationDao().all.map { it.locationId })
    }
}
