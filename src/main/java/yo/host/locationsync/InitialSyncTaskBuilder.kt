package yo.host.locationsync

import rs.lib.mp.task.CompositeTask

/** The location sync that follows start-up: locations still in the options move to the database. */
class InitialSyncTaskBuilder {
    fun build(stage: CompositeTask) {
        val task = LocationSyncTask()
        if (task.need) stage.add(task)
    }
}
