/*
 * Worker that blocks its thread until the showcase update task finishes. The task is obtained and
 * started on the main thread. Success gives a successful result, and anything else asks
 * WorkManager to retry. schedule registers the worker as unique work every 24 hours.
 */
package yo.host.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import rs.lib.mp.MpRuntime
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import yo.lib.model.repository.YoRepository
import java.util.concurrent.CountDownLatch

/** Runs the landscape showcase check on the main thread and waits for it. */
class CheckShowcaseVersionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val finished = CountDownLatch(1)
        var task: Task? = null
        MpRuntime.getMainThread().post {
            val check = YoRepository.geti().showcaseRepository.requestUpdateTask()
            task = check
            check.onFinishSignal.add(EventListener { finished.countDown() })
            // The repository may return a task that is already running. That task is only listened
            // to, not started again.
            if (!check.isRunning()) check.start()
        }
        finished.await()
        return if (task!!.isSuccess) Result.success() else Result.retry()
    }

    companion object {
        const val NAME = "checkShowcaseVersion"

        fun schedule(context: Context) = WorkerScheduler.schedulePeriodic(context, NAME, CheckShowcaseVersionWorker::class.java, 24)
    }
}
