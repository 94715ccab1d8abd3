/*
 * Tests LocationRepository reading location rows into LocationInfoCollection and writing
 * collection changes back. readFromDatabase loads the rows, reports an empty table as the first
 * launch, and leaves Oxford in the collection after every read these tests make. After
 * startModelListening, additions, applies and removals reach the table through a write transaction
 * task that the tests poll. setUp empties the global collection so each test starts clean; rows
 * use the full gn: id, while collection keys come without the prefix.
 */
package yo.lib.model.location.database

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.locationJson
import yo.waitFor

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryTest {
    private val dao get() = OptionsDatabase.geti().locationDao()

    @Before
    fun setUp() {
        // toList copies the values first, because removing entries changes the collection that
        // getAll exposes.
        LocationInfoCollection.getAll().values.toList().forEach { LocationInfoCollection.remove(it) }
    }

    private fun row(id: String, json: String = locationJson(id)) = LocationEntity().apply { locationId = id; this.json = json }

    private fun table() = dao.all.associate { it.locationId to it.json }

    @Test
    fun storesLocations() {
        dao.insertAll(row("gn:1", locationJson("gn:1", "Alpha")), row("gn:2640729", locationJson("gn:2640729", "Oxford")))
        val repository = LocationRepository()
        repository.readFromDatabase()
        assertFalse(repository.isFirstLaunch())
        // get accepts the id without the gn: prefix.
        assertEquals("Alpha", LocationInfoCollection.get("1").getName())

        repository.startModelListening()
        LocationInfoCollection.add(LocationInfo.fromJson(locationJson("gn:3", "Gamma")))
        val alpha = LocationInfoCollection.get("gn:1")
        alpha.setProviderId("current", "metar")
        alpha.apply()
        // Removing Oxford must delete its row from the table.
        LocationInfoCollection.remove(LocationInfoCollection.get("gn:2640729"))
        // Waits for an idle write task and two rows, gn:1 and gn:3, once Oxford's row is gone.
        waitFor { !repository.getWriteTransactionTask().isRunning && table().size == 2 }

        val table = table()
        assertEquals(setOf("gn:1", "gn:3"), table.keys)
        assertEquals("metar", LocationInfo.fromJson(table["gn:1"]!!).getProviderId("current"))
        assertEquals("Gamma", LocationInfo.fromJson(table["gn:3"]!!).getName())
    }

    @Test
    fun emptyTableIsFirstLaunchWithOxford() {
        val repository = LocationRepository()
        repository.readFromDatabase()
        assertTrue(repository.isFirstLaunch())
        val oxford = LocationInfoCollection.get("2640729")
        assertEquals("Oxford", oxford.getName())
        // A round trip through JSON must give back the same JSON.
        assertEquals(oxford.toJson(), LocationInfo.fromJson(oxford.toJson()).toJson())
    }

    @Test
    fun cityIsReadBeforeItsLocation() {
        dao.insertAll(row("gn:5/park"), row("gn:5"))
        LocationRepository().readFromDatabase()
        // The sub-location row is inserted before its city, yet it still loads, because the city
        // gn:5 is read first.
        assertEquals(setOf("5", "5/park", "2640729"), LocationInfoCollection.getAll().keys)
    }

    @Test
    fun missingCitySkipsOnlyItsLocation() {
        dao.insertAll(row("gn:7/park"), row("gn:8"))
        LocationRepository().readFromDatabase()
        // gn:7/park has no city row, so only it is skipped; gn:8 and Oxford still load.
        assertEquals(setOf("8", "2640729"), LocationInfoCollection.getAll().keys)
    }
}
