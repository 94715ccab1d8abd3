/*
 * Writes an options.json holding a location in the older "locations" node before Host starts. It
 * then checks that start-up moved the location into LocationInfoCollection, removed the node from
 * options, and kept the usual home.
 */
package yo.host

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.lib.model.repository.Options
import yo.lib.mp.model.location.LocationInfoCollection
import yo.locationJson
import yo.waitFor
import java.io.File

/** Host started over options that still hold locations, as an older version left them. */
class OlderOptionsHost : Host() {
    override fun onCreate() {
        // Written before super.onCreate so that the first read of options at start-up sees it.
        File(filesDir, "options.json").writeText("""{"locations": {"location": [${locationJson("gn:2643743", "London")}]}}""")
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = OlderOptionsHost::class)
class StartupWithLocationsInOptionsTest {
    @Test
    fun locationsInOptionsMoveToTheModel() {
        val host = Host.geti()
        waitFor { !host.initTask.isRunning() }
        assertEquals("London", LocationInfoCollection.get("gn:2643743").getName())
        assertFalse(Options.getRead().json.has("locations"))
        // Home stays gn:2640729, so the moved London entry does not become home.
        assertEquals("gn:2640729", host.model.locations.getHomeId())
    }
}
