/*
 * Starts the real Host under Robolectric and, once the init task has ended, checks the model it
 * built: the home id, the counts of recent ids and loaded locations, and that each worker is
 * enqueued.
 */
package yo.host

import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.worker.CheckShowcaseVersionWorker
import yo.host.worker.WeatherCachePurgeWorker
import yo.lib.mp.model.location.LocationInfoCollection
import yo.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(application = Host::class)
class StartupTest {
    @Test
    fun firstStartSetsUpTheModelAndSchedulesTheWorkers() {
        val host = Host.geti()
        waitFor { !host.initTask.isRunning() }
        // The init task must also have succeeded, not merely stopped running.
        assertTrue(host.initTask.isSuccess)
        val locations = host.model.locations
        assertEquals("gn:2640729", locations.getHomeId())
        assertEquals(6, locations.getRecentIds().size)
        assertEquals(7, LocationInfoCollection.getAll().size)
        for (name in listOf(CheckShowcaseVersionWorker.NAME, WeatherCachePurgeWorker.NAME)) {
            // Exactly one work info per unique name shows each worker was enqueued once.
            assertEquals(1, WorkManager.getInstance(host).getWorkInfosForUniqueWork(name).get().size)
        }
    }
}
