/*
 * Runs WeatherLoadTask against a stub server fed from ../stubs/data and checks what reaches the
 * current-weather cache. Before each test the stub starts and YoServer is pointed at its url;
 * after each test the stub stops. load starts the task and pumps the Robolectric main looper until
 * the task ends or 10 seconds pass.
 */
package shared.lib.model.core.weather

import android.os.Looper
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remote.server.client.api.yo.YoServer
import rs.lib.mp.time.TimeUtil
import shared.lib.model.core.weather.record.CurrentWeatherRecord
import yo.stub.YoServerStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WeatherLoadTaskTest {
    private val stub = YoServerStub(0, File("../stubs/data"))
    private val cache = WeatherManager.getCurrentWeatherCache()

    @Before fun setUp() {
        stub.start()
        YoServer.setup(stub.url, "test")
    }

    @After fun tearDown() = stub.stop()

    private fun load(request: WeatherRequest): WeatherLoadTask {
        val task = WeatherLoadTask(request)
        task.start()
        val deadline = System.currentTimeMillis() + 10_000
        // The loop gives up at the deadline even if the task still runs, so a stuck load surfaces
        // as failed assertions instead of a hung test.
        while (task.isRunning() && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs callbacks posted to it, which the task needs in order to
            // finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return task
    }

    @Test
    fun loadsCurrentWeatherOfLocationAndStation() {
        val request = WeatherRequest("gn:2643743", "current", "yrno")
        val task = load(request)
        assertTrue(task.isSuccess)
        assertNotNull((task.json as JsonObject)["weather"])
        val record = cache.getRecord(request, false) as CurrentWeatherRecord
        assertTrue(record.isValid)
        assertEquals(11.8, record.weather.temperature, 0.0)
        assertEquals("rain", record.weather.condition)
        val age = TimeUtil.now() - record.weather.updateTime // observed 10 minutes before
        // The accepted age is 590 to 660 seconds, a window around the stub's ten minutes.
        assertTrue(age in 590_000..660_000)

        val stationRequest = WeatherRequest("gn:2643743", "current", "metar")
        // The location is the same as above, but with another provider and a "pws:" station id;
        // its record reads back with a different condition, "clear".
        stationRequest.stationId = "pws:ILONDON42"
        assertTrue(load(stationRequest).isSuccess)
        assertEquals("clear", (cache.getRecord(stationRequest, false) as CurrentWeatherRecord).weather.condition)
    }

    @Test
    fun failedLoadLeavesNoRecord() {
        val request = WeatherRequest("gn:2643743", "current", "nws")
        // The "nws" load is expected to fail against the stub, and a failed task must leave
        // nothing in the cache.
        assertNotNull(load(request).error)
        assertNull(cache.getRecord(request, false))
    }
}
