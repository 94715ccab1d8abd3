/*
 * Keeps one Showcase cached in memory, reads it from the options database and writes replacements
 * to it on a background task. On load, each group's serverInfo is restored from the stored
 * showcase JSON, and an id-to-landscape lookup is then built from those infos for
 * getLandscapeInfo. The cache and the lookup are filled only while the cache is empty. After that,
 * loadShowcase returns fresh database copies without touching the cache, and saveAsync swaps the
 * cache only once the write finishes. requestUpdateTask returns the stored
 * CheckShowcaseVersionTask until that task's finish callback clears it.
 */
package yo.lib.model.landscape

import android.text.TextUtils

import com.google.gson.Gson

import rs.lib.mp.CrashReporter
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadChecker
import rs.lib.mp.event.Callbacks
import rs.lib.mp.task.BaseTask
import rs.lib.util.Assert

import rs.lib.mp.Logger as Log

import yo.lib.model.database.OptionsDatabase
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo
import yo.lib.model.landscape.cache.GroupEntity
import yo.lib.model.landscape.cache.Showcase
import yo.lib.model.landscape.cache.ShowcaseDao
import yo.lib.model.landscape.cache.ShowcaseEntity

class LandscapeShowcaseRepository {
    var showcase: Showcase? = null
        private set

    var updateTask: CheckShowcaseVersionTask? = null
        private set
    /**
     * Clearing updateTask on finish lets the next requestUpdateTask call create a new task instead
     * of returning the finished one.
     */
    private val onUpdateTaskFinished = object : Task.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            updateTask = null
        }
    }
    /**
     * Keys are landscape ids in string form. The whole map is rebuilt by updateLandscapeMap and
     * read by getLandscapeInfo.
     */
    private val myLandscapeMap = HashMap<String?, ShowcaseLandscapeInfo>()

    private fun onSaveToDb(showcase: Showcase) {
        Log.i(LOG_TAG, "onSaveToDb: group count=" + showcase.groups.size)
        val database = OptionsDatabase.geti()
        val showcaseDao = database.showcaseDao()
        // Deleting first keeps rows from the previous showcase from surviving, and the transaction
        // makes the delete and both inserts apply together.
        database.runInTransaction {
            showcaseDao.deleteAll()
            showcaseDao.insertAll(showcase.entity)
            showcaseDao.insertAll(*showcase.groups.toTypedArray())
        }
    }

    /**
     * Reads json saved in the showcase entity and sets server info into group entities.
     *
     * @param showcase with empty group server info
     */
    private fun readShowcaseJson(showcase: Showcase) {
        val groups = showcase.groups
        val gson = Gson()
        try {
            // The showcase-level JSON is parsed once, and each group is then matched by groupId. A
            // group whose id is not in the JSON gets serverInfo set to null.
            val serverShowcase: ServerShowcaseInfo = gson.fromJson(showcase.entity.serverJson, ServerShowcaseInfo::class.java)
            val serverGroupMap: Map<Long, ShowcaseGroupInfo> = serverShowcase.groupMap()
            var i = 0
            val size = groups.size
            while (i < size) {
                val group: GroupEntity = groups[i]
                val serverInfo = serverGroupMap[group.groupId]
                group.serverInfo = serverInfo
                i++
            }
            // These entity fields are overwritten from the parsed JSON, so the JSON takes
            // precedence over the stored column values.
            showcase.entity.versionTimestamp = serverShowcase.versionTimestamp
            showcase.entity.groupCount = serverShowcase.totalGroupCount
        }
        catch (e: Exception)
        {
            // The parse error is logged and reported but not rethrown. Groups assigned before the
            // failure keep their new serverInfo.
            Log.w(LOG_TAG, "readShowcaseJson: ERROR parsing server json")
            CrashReporter.getInstance().exception(e)
        }
    }

    private fun restoreServerGroupInfos(showcase: Showcase) {
        val groups = showcase.groups
        val useServerJson = !TextUtils.isEmpty(showcase.entity.serverJson)
        Log.d(LOG_TAG, "restoreServerGroupInfos: using server json %b", useServerJson)
        // The showcase JSON takes precedence, so the per-group parsing below runs only when that
        // JSON is empty.
        if (useServerJson) {
            readShowcaseJson(showcase)
            return
        }

        if (groups.isNotEmpty()) {
            // Analyze usage of this code for deprecation.
            CrashReporter.getInstance().setString("showcase_server_json", showcase.entity.serverJson)
            CrashReporter.getInstance().setInt("group_count", groups.size)

            CrashReporter.getInstance().exception(IllegalStateException("This code should NOT be called anymore"))
        }

        val gson = Gson()
        for (group in groups) {
            // A group with no JSON of its own keeps whatever serverInfo it already had.
            if (TextUtils.isEmpty(group.serverJson)) continue
            val groupInfo: ShowcaseGroupInfo =
                    gson.fromJson(group.serverJson, ShowcaseGroupInfo::class.java)

            group.serverInfo = groupInfo
        }
    }

    /**
     * Rebuilds the landscape id to landscape info lookup from the server info of the showcase groups.
     */
    @Synchronized
    private fun updateLandscapeMap(showcase: Showcase?) {
        // The map is cleared before the null check, so a null showcase leaves the lookup empty.
        myLandscapeMap.clear()
        if (showcase == null) {
            return
        }
        val groups = showcase.groups
        for (i in 0 until groups.size) {
            val group = showcase.groups[i]
            val groupInfo = group.serverInfo
            Assert.assertNotNull(groupInfo, "Server group info is null")
            if (groupInfo == null) {
                continue
            }
            val landscapes = groupInfo.landscapes

            for (j in 0 until landscapes.size) {
                val landscapeInfo = landscapes[j]
                // Ids are stored as strings, so callers must pass the string form, e.g. "42". If
                // two groups share an id, the later group's entry wins.
                val id: String = landscapeInfo.id.toString()
                myLandscapeMap[id] = landscapeInfo
            }
        }
        val size = myLandscapeMap.size
        Log.i(LOG_TAG, "updateLandscapeMap: size %d", size)
    }

    fun getLandscapeInfo(landscapeId: String?): ShowcaseLandscapeInfo? {
        return myLandscapeMap[landscapeId]
    }

    /**
     * @return showcase read from the database, or null if none is stored
     */
    fun loadShowcase(): Showcase? {
        val ms = System.currentTimeMillis()

        val db = OptionsDatabase.geti()
        val showcaseDao: ShowcaseDao = db.showcaseDao()
        val showcase = showcaseDao.getShowcaseWithGroups()
        if (showcase != null) {
            restoreServerGroupInfos(showcase)
        }
        // Only the first non-null-cache load sets the cache and lookup. Later calls still read and
        // return a new database copy, but leave the cached one in place.
        if (this.showcase == null) {
            updateLandscapeMap(showcase)
            this.showcase = showcase
        }
        Log.i(LOG_TAG, "loadShowcase: finished in %d ms", System.currentTimeMillis() - ms)
        return showcase
    }

    fun requestUpdateTask(): CheckShowcaseVersionTask {
        ThreadChecker.check()
        Log.w(LOG_TAG, "requestUpdateTask")
        var task = updateTask
        if (task != null) {
            // An existing task is returned again rather than replaced, so callers share one update
            // task.
            if (!task.isRunning()) throw IllegalStateException("UpdateTask is running unexpectedly")
        } else {
            task = CheckShowcaseVersionTask(this)
            updateTask = task
            task.onFinishCallback = onUpdateTaskFinished
        }
        return task
    }

    @Synchronized
    fun retrieveShowcase(): Showcase? {
        // Being synchronized, concurrent callers wait here, and only the first one hits the
        // database while the cache is empty.
        if (showcase != null)
            return showcase
        showcase = loadShowcase()
        return showcase
    }

    fun saveAsync(aShowcase: Showcase) {
        ThreadChecker.check()
        Log.d(LOG_TAG, "saveAsync: %s", aShowcase)
        // Captured before assignment so the finish callback can tell whether the cache had been
        // empty when the save began.
        val isCacheEmpty = showcase == null
        if (isCacheEmpty) {
            showcase = aShowcase
            updateLandscapeMap(aShowcase)
        }
        // The checks apply only when versionName starts with "2.", e.g. "2.5". The default empty
        // name skips them.
        if (versionName.startsWith("2.")) {
            val serverJsonEmpty = TextUtils.isEmpty(aShowcase.entity.serverJson)
            Assert.assertTrue(!serverJsonEmpty, "Empty showcase json is going to be saved")
            if (serverJsonEmpty)
            {
                CrashReporter.getInstance().setInt("showcase_group_count", aShowcase.groups.size)
                CrashReporter.getInstance().setString("showcase_json", aShowcase.entity.serverJson)
                CrashReporter.getInstance().exception(IllegalStateException("Empty showcase json is going to be saved"))
            }

            Assert.assertTrue(aShowcase.groups.isNotEmpty(), "Showcase with NO groups is going to be saved")
            if (aShowcase.groups.isEmpty())
            {
                CrashReporter.getInstance().exception(IllegalStateException("Showcase with NO groups is going to be saved"))
            }
        }
        val dbTask: BaseTask = object : BaseTask() {
            override fun doRun() {
                onSaveToDb(aShowcase)
            }
        }
        // With a cache already present, the new showcase becomes visible only after the database
        // write finishes. The landscape lookup is left as it is.
        dbTask.onFinishSignal.add(Callbacks.create {
            if (!isCacheEmpty) {
                showcase = aShowcase
            }
        })
        dbTask.start()
    }

    fun update(entity: ShowcaseEntity?) {
        Log.d(LOG_TAG, "update: %s", entity)
        // The DAO write runs synchronously on the calling thread, so callers must already be off
        // the main thread.
        ThreadChecker.checkBackground()
        OptionsDatabase.geti().showcaseDao().update(entity)
    }

    fun update(entity: GroupEntity?) {
        Log.d(LOG_TAG, "update: %s", entity)
        ThreadChecker.checkBackground()
        OptionsDatabase.geti().showcaseDao().update(entity)
    }

    companion object {
        private const val LOG_TAG = "LandscapeShowcaseRepository"
        /**
         * Set from outside the class. While it is empty, the checks in saveAsync are skipped.
         */
        @JvmField
        var versionName = ""
        @JvmField
        var sIsEnabled = true
    }
}
