/*
 * Runs two WorkManager workers once each under Robolectric and checks their effects.
 * CheckShowcaseVersionWorker fetches the showcase from the stub server into the repository.
 * WeatherCachePurgeWorker removes a current-weather record older than the maximum age.
 * WorkerScheduler.init runs before anything is enqueued, and the stub's URL is set on YoServer
 * before the showcase worker runs.
 */
package yo.host.worker

import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remote.server.client.api.yo.YoServer
import rs.lib.mp.time.TimeUtil
import shared.lib.model.core.weather.Weather
import shared.lib.model.core.weather.WeatherManager
import shared.lib.model.core.weather.WeatherRequest
import shared.lib.model.core.weather.record.CurrentWeatherRecord
import shared.lib.model.core.weather.record.WeatherRecord
import yo.lib.model.repository.YoRepository
import yo.stub.YoServerStub
import yo.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    /**
     * Enqueues a one-time request and polls its WorkInfo until the state is finished, then returns
     * that state; it is assigned inside the waitFor lambda, hence the captured var.
     */
    private fun run(worker: Class<out ListenableWorker>): WorkInfo.State {
        val context = RuntimeEnvironment.getApplication()
        val request = OneTimeWorkRequest.from(worker)
        WorkManager.getInstance(context).enqueue(request)
        var state: WorkInfo.State? = null
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so a failing worker also ends
        // the wait and shows up in the returned state.
        waitFor { state = WorkManager.getInstance(context).getWorkInfoById(request.id).get()?.state; state!!.isFinished }
        return state!!
    }

    @Test
    fun workersDoTheirWork() {
        WorkerScheduler.init(RuntimeEnvironment.getApplication())
        val stub = YoServerStub(0, File("../stubs/data"))
        stub.start()
        YoServer.setup(stub.url, null)
        assertEquals(WorkInfo.State.SUCCEEDED, run(CheckShowcaseVersionWorker::class.java))
        assertNotNull(YoRepository.geti().showcaseRepository.showcase)
        stub.stop()

        val request = WeatherRequest("gn:2643743", "current", "yrno")
        // An updateTime one millisecond past MAX_AGE_MS makes the record just old enough to be
        // purged.
        WeatherManager.getCurrentWeatherCache().putRecord(CurrentWeatherRecord(request, Weather().apply { updateTime = TimeUtil.now() - WeatherRecord.MAX_AGE_MS - 1 }))
        assertEquals(WorkInfo.State.SUCCEEDED, run(WeatherCachePurgeWorker::class.java))
        assertNull(WeatherManager.getCurrentWeatherCache().getRecord(request, false))
    }
}
