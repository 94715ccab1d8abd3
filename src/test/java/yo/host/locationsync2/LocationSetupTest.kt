/*
 * Verifies what the first model start leaves behind: Oxford's id as home, six demo ids as recents
 * in a fixed order, seven locations in the collection (home plus the six recents), and the home id
 * also stored as the favourite under location_manager in the options.
 */
package yo.host.locationsync2

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfoCollection
import yo.startModel

@RunWith(RobolectricTestRunner::class)
class LocationSetupTest {
    @Test
    fun firstLaunchMakesOxfordHomeAndAddsDemoLocations() {
        val setup = startModel()
        assertEquals("gn:2640729", setup.locations.getHomeId())
        assertEquals(listOf("gn:3067696", "gn:5128581", "gn:2775220", "gn:1850147", "gn:5368361", "gn:2643743"), setup.locations.getRecentIds())
        assertEquals(7, LocationInfoCollection.getAll().size)
        assertEquals("gn:2640729", Options.getRead().json.getJSONObject("location_manager").getJSONObject("favorite").getString("id"))
    }
}
