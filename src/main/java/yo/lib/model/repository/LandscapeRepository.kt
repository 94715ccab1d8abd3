/*
 * Mirrors LandscapeInfoCollection into the landscape table. readFromDatabase loads every stored
 * row into the collection and applies it. startModelListening saves each change the collection
 * dispatches on a background task.
 */
package yo.lib.model.repository

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.BaseTask
import rs.lib.mp.thread.ThreadChecker
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.model.database.OptionsDatabase

/** Keeps LandscapeInfoCollection in the landscape table of the options database. */
class LandscapeRepository {
    fun readFromDatabase() {
        // The collection is filled in place here, so this must run on the thread ThreadChecker
        // allows.
        ThreadChecker.check()
        val collection = LandscapeInfoCollection.geti()
        for (entity in OptionsDatabase.geti().landscapeDao().all) collection.put(LandscapeInfo.fromJson(entity.json!!))
        // Each put also marks its info as changed. If listening has already started, this apply
        // writes the rows back.
        collection.apply()
    }

    fun startModelListening() {
        LandscapeInfoCollection.geti().onChange.add(EventListener { value ->
            @Suppress("UNCHECKED_CAST")
            val infos = (value as DeltaEvent).delta as List<LandscapeInfo>
            // JSON is taken now, on the main thread
            val entities = infos.map { info -> LandscapeEntity().apply { landscapeId = info.id; json = info.toJson() } }
            object : BaseTask() {
                override fun doRun() = OptionsDatabase.geti().landscapeDao().insertAll(*entities.toTypedArray())
            }.start()
        })
    }
}
