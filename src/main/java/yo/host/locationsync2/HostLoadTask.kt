/*
 * Builds the startup sequence as one composite task. doInit adds the app controller load, the
 * locale load and the setup task; when setup finishes, its callback appends the location sync
 * (only if needed) and a model stage as "successive" children. When the model stage finishes,
 * finishListener starts the model listening, appends the initial sync stage and schedules
 * background workers. Besides adding StartupTask and AndroidIdTask, doInit also initializes the
 * worker scheduler and the options database directly. The database is therefore ready before
 * LocationSyncTask uses it.
 */
package yo.host.locationsync2

import app.core.AppEnvironment
import app.core.task.RunTask
import lib.core.platform.android.device.id.AndroidIdTask
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.host.Host
import yo.host.StartupTask
import yo.host.controller.AppControllerLoadTask
import yo.host.locationsync.InitialSyncTaskBuilder
import yo.host.locationsync.LocationSyncTask
import yo.host.model.setup.SetupTask
import yo.host.worker.CheckShowcaseVersionWorker
import yo.host.worker.WeatherCachePurgeWorker
import yo.host.worker.WorkerScheduler
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.landscape.LandscapeShowcaseRepository

/**
 * Loads the different things needed to start the app.
 */
class HostLoadTask : CompositeTask() {

    override fun doInit() {
        // The flag lives in the companion object, so a second doInit throws even on a different
        // HostLoadTask instance.
        if (initialized) {
            throw IllegalStateException("HostLoadTask.doInit() already seen")
        }
        initialized = true

        val appController = Host.geti().appController

        val appControllerLoadTask = AppControllerLoadTask(appController)
        add(appControllerLoadTask, true)

        val localeLoadTask = (LocaleManager.access as LocaleAsyncAccess).createLoadTask()
        add(localeLoadTask, true)

        val setupTask = SetupTask()
        add(setupTask, true)
        // The stages added here depend on setup, so they are appended only once it finishes, not
        // up front.
        setupTask.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                val task: Task = LocationSyncTask()
                // Nothing is added when the options hold no "locations/location" array.
                if (task.need)
                    this@HostLoadTask.add(task, false, "successive")

                val modelStage = object : RunTask<Any>() {
                    override fun doRun() {
                        setUpModelStage()
                    }
                }
                this@HostLoadTask.add(modelStage, false, "successive")
                // The model stage installs the LocationSetup that finishListener later reads from
                // Host.
                modelStage.onFinishCallback = finishListener
            }
        }
        add(StartupTask())

        WorkerScheduler.init(AppEnvironment.geti().getContext())

        OptionsDatabase.init()

        val androidId = AndroidIdTask()
        add(androidId)
    }

    /**
     * As a property initializer, this object exists from construction on, so it is already
     * non-null when the setup callback assigns it.
     */
    private val finishListener = object : Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            val app = Host.geti()
            val model: LocationSetup = app.model
            model.startListening()
            addLocationSyncStage()
            if (LandscapeShowcaseRepository.sIsEnabled) {
                CheckShowcaseVersionWorker.schedule(Host.geti().context)
            }
            WeatherCachePurgeWorker.schedule(Host.geti().context)
        }
    }

    /**
     * Schedule Locations synchronization after main initialization.
     */
    private fun addLocationSyncStage() {
        // A fresh composite is filled by the builder and added as one child, after the model is
        // listening.
        val stage = CompositeTask()
        InitialSyncTaskBuilder().build(stage)
        add(stage)
    }

    private fun setUpModelStage() {
        val setup = LocationSetup()
        setup.initialize()
        setup.configureServers()
        setup.preferences.update(LocationSetup.edition)
        Host.geti().setModel(setup)
    }

    companion object {
        private var initialized = false
    }
}
