/*
 * Puts three old-style locations into options, runs LocationSyncTask, and checks that options and
 * the locations table end up as expected.
 */
package yo.host.locationsync

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.repository.Options
import yo.locationJson
import yo.waitFor

@RunWith(RobolectricTestRunner::class)
class LocationSyncTaskTest {
    @Test
    fun movesLocationsWithServerIdFromOptionsToTable() {
        val options = Options.getWrite()
        // The middle entry has no server id, so only "11" and "gn:12" should become rows, "11" in
        // its normalized form.
        val list = """[${locationJson("11")}, {"server": {"name": "no id"}}, ${locationJson("gn:12")}]"""
        options.json.put("locations", JSONObject("""{"location": $list}"""))
        options.invalidate()

        val task = LocationSyncTask()
        assertTrue(task.need)
        task.start()
        waitFor { !task.isRunning() }

        assertTrue(task.isSuccess)
        // A fresh task reports no need once the node is gone.
        assertFalse(LocationSyncTask().need)
        // Reloading makes the assertion read what was written to options, not the in-memory copy.
        Options.load()
        assertFalse(Options.getRead().json.has("locations"))
        val rows = OptionsDatabase.geti().locationDao().all.associate { it.locationId to it.json }
        assertEquals(setOf("gn:11", "gn:12"), rows.keys)
        assertTrue(rows["gn:11"]!!.contains("\"latitude\":\"1.5\""))
    }
}
