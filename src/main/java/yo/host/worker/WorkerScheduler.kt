/*
 * Sets up WorkManager on the tasks' shared executor and enqueues named periodic work.
 */
package yo.host.worker

import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import rs.lib.mp.task.Task
import java.util.concurrent.TimeUnit

/** Starts WorkManager for the app (library manifests are not merged) and schedules the workers. */
class WorkerScheduler {
    companion object {
        fun init(context: Context) {
            // WorkManager allows initialize only once per process, and it must come before any
            // getInstance call.
            WorkManager.initialize(context, Configuration.Builder().setExecutor(Task.executor).build())
        }

        fun schedulePeriodic(context: Context, name: String, worker: Class<out ListenableWorker>, hours: Long) {
            val request = PeriodicWorkRequest.Builder(worker, hours, TimeUnit.HOURS).build()
            // KEEP leaves a request already scheduled under the same name untouched, so calling
            // this again does not reset its period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}
