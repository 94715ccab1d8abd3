/*
 * Worker that purges the current weather cache and always reports success. schedule registers it
 * as unique periodic work every 6 hours.
 */
package yo.host.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import shared.lib.model.core.weather.WeatherManager

/** Removes expired records from the weather cache. */
class WeatherCachePurgeWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        WeatherManager.getCurrentWeatherCache().purge()
        return Result.success()
    }

    companion object {
        const val NAME = "weatherCachePurge"

        fun schedule(context: Context) = WorkerScheduler.schedulePeriodic(context, NAME, WeatherCachePurgeWorker::class.java, 6)
    }
}
