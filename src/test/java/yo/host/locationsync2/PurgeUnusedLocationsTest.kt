/*
 * Seeds the location table and the location_manager options before the model starts, then checks
 * which locations survive startup. The fixed home, the favourite, the recent sub-location and its
 * city, and Oxford are kept, while gn:50, which nothing refers to, is dropped.
 */
package yo.host.locationsync2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.location.database.LocationEntity
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfoCollection
import yo.locationJson
import yo.startModel

@RunWith(RobolectricTestRunner::class)
class PurgeUnusedLocationsTest {
    @Test
    fun purgeKeepsHomeOxfordRecentsFavouriteAndTheirCities() {
        // Rows carry only minimal server JSON; the collection's keys are the ids without the gn:
        // prefix, as the final assertion shows.
        val rows = listOf("gn:50", "gn:60", "gn:60/park", "gn:70", "gn:80").map { id ->
            LocationEntity().apply { locationId = id; json = """{"server": {"id": "$id", "name": "bare", "latitude": "1", "longitude": "2"}}""" }
        } + LocationEntity().apply { locationId = "gn:2640729"; json = locationJson("gn:2640729") }
        OptionsDatabase.geti().locationDao().insertAll(*rows.toTypedArray())
        // The options must be written before startModel so that the purge sees this home,
        // favourite and recent list.
        Options.getWrite().json.put("location_manager", JSONObject("""{"fixedHomeId": "gn:80", "favorite": {"id": "gn:70"}, "recent": ["gn:60/park"]}"""))
        startModel()
        assertEquals(setOf("60", "60/park", "70", "80", "2640729"), LocationInfoCollection.getAll().keys)
    }
}
