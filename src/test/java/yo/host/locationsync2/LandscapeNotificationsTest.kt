/*
 * Checks that server landscape data applied to the home location marks an unseen landscape as new
 * and a version-bumped one for redownload. It also checks that once the home's landscapes are
 * marked notified, none of them is reported as new any more. The test builds the model, fixes the
 * home, edits a JSON copy of the location's server info, reads it back and calls apply before
 * querying LandscapeInfoCollection. The notified flag is then polled in the options database,
 * because the stored row is only checked after repeated tries.
 */
package yo.host.locationsync2

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.json.JsonUtil
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.database.OptionsDatabase
import yo.lib.mp.model.location.LocationInfoCollection
import yo.startModel
import yo.waitFor

@RunWith(RobolectricTestRunner::class)
class LandscapeNotificationsTest {
    @Test
    fun newLandscapesOfHomeAreAnnouncedOnce() {
        val setup = startModel()
        setup.locations.setFixedHomeId("gn:2643743")
        val london = LocationInfoCollection.get("2643743")
        // Works on a copy of the server JSON, so the location only sees these edits when readJson
        // is called below.
        val server = JSONObject(london.getServerInfo().getJson().toString())
        val landscapes = server.getJSONObject("landscapes").getJSONArray("l")
        // Raising the version field of the first landscape is what the test expects to flag
        // landscape:1717 for redownload.
        landscapes.getJSONObject(0).put("v", "5")
        landscapes.put(JSONObject("""{"id": "9001", "name": "New"}"""))
        london.getServerInfo().readJson(JsonUtil.parse(server.toString()))
        // The assertions on LandscapeInfoCollection below depend on apply having published the
        // edited server info.
        london.apply()

        val collection = LandscapeInfoCollection.geti()
        assertTrue(collection.get("landscape:9001")!!.isNew())
        assertTrue(collection.get("landscape:1717")!!.isRedownloadPending)
        assertArrayEquals(arrayOf("9001"), getNewLandscapeIds("gn:2643743"))

        markLandscapesNotified("gn:2643743")
        assertEquals(0, getNewLandscapeIds("gn:2643743").size)
        waitFor { OptionsDatabase.geti().landscapeDao().all.any { it.landscapeId == "landscape:9001" && LandscapeInfo.fromJson(it.json!!).isNotified } }
    }
}
