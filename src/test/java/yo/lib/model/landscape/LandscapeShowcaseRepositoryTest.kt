/*
 * Tests LandscapeShowcaseRepository against the options database and the stub server. It covers
 * loading a cached showcase with group server info, sharing one update task while it runs,
 * replacing the cache only for a newer versionTimestamp, and the assertion logs written on save in
 * version 2.0. Each test writes through one repository and checks the result through a fresh one,
 * so what it sees comes from the database. The local waitFor idles the main looper between polls,
 * and every stub started is stopped after each test.
 */
package yo.lib.model.landscape

import android.os.Looper
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import remote.server.client.api.yo.YoServer
import yo.lib.model.database.OptionsDatabase
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo
import yo.lib.model.landscape.cache.GroupEntity
import yo.lib.model.landscape.cache.Showcase
import yo.stub.YoServerStub
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LandscapeShowcaseRepositoryTest {
    private val data = File("../stubs/data")
    /**
     * Read on each access, so it gives the file's current text.
     */
    private val serverJson get() = File(data, "showcase.json").readText()
    private val stubs = ArrayList<YoServerStub>()

    @Before fun setUp() = OptionsDatabase.init()

    @After fun tearDown() = stubs.forEach { it.stop() }

    /**
     * Starts a stub serving dir, points YoServer at it and records it so that tearDown stops it.
     */
    private fun serve(dir: File = data) = YoServerStub(0, dir).let { stubs.add(it); it.start(); YoServer.setup(it.url, null) }

    /**
     * Returns false when the deadline passes instead of failing, so callers can assert either
     * outcome; the 500 ms wait in equalShowcaseOrServerErrorLeavesCache is expected to time out.
     */
    private fun waitFor(ms: Long = 10_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** A showcase as the app would store it, its groups without server info. */
    private fun showcase(json: String) = Showcase().apply {
        val info = Gson().fromJson(json, ServerShowcaseInfo::class.java)
        entity.serverJson = json
        entity.versionTimestamp = info.versionTimestamp
        // Groups get only their ids, so their server info must come from the showcase JSON when
        // the showcase is loaded.
        info.groups.forEach { groups.add(GroupEntity().apply { groupId = it.id }) }
    }

    /** Saves [showcase] through a repository, waits for the write and gives that repository. */
    private fun seed(showcase: Showcase) = LandscapeShowcaseRepository().apply {
        // saveAsync returns before the write, hence the wait until a fresh repository finds a
        // stored showcase.
        saveAsync(showcase)
        assertTrue(waitFor { LandscapeShowcaseRepository().loadShowcase() != null })
    }

    /**
     * Starts an update task and waits until it stops running; callers read isSuccess from the
     * returned task.
     */
    private fun check(repository: LandscapeShowcaseRepository) =
        repository.requestUpdateTask().apply { start(); assertTrue(waitFor { !isRunning() }) }

    @Test
    fun cachedShowcaseIsLoadedWithServerInfoAndUpdated() {
        seed(showcase(serverJson))
        val repository = LandscapeShowcaseRepository()
        val showcase = repository.retrieveShowcase()!!
        // retrieveShowcase gives each group its server info, and the landscape lookup finds ids
        // from it but not unknown ones.
        assertEquals(listOf(1L, 2L), showcase.groups.map { it.serverInfo.id })
        assertEquals(201L, repository.getLandscapeInfo("201")!!.id)
        assertNull(repository.getLandscapeInfo("999"))

        showcase.entity.serverJson = """{"versionTimestamp": 3}"""
        // update runs on a separate thread that is joined, so the stored version is read only
        // after the call returns.
        thread { repository.update(showcase.entity) }.join()
        assertEquals(3L, LandscapeShowcaseRepository().loadShowcase()!!.entity.versionTimestamp)

        // without showcase JSON, each group reads its own
        seed(Showcase().apply { groups.add(GroupEntity().apply { groupId = 5; serverJson = """{"id": 5, "landscapes": [{"id": 501}]}""" }) })
        // loadShowcase fills the repository before the lookup by landscape id.
        assertEquals(501L, LandscapeShowcaseRepository().apply { loadShowcase() }.getLandscapeInfo("501")!!.id)
    }

    @Test
    fun updateTaskIsSharedUntilFinishedAndSavesShowcase() {
        serve()
        val repository = LandscapeShowcaseRepository()
        val task = repository.requestUpdateTask()
        task.start()
        // While the task runs, a second request returns the same task; after it finishes, a new
        // one is made.
        assertSame(task, repository.requestUpdateTask())
        assertTrue(waitFor { !task.isRunning() } && task.isSuccess)
        assertNotSame(task, repository.requestUpdateTask())
        // The stub's showcase has two groups, and the saved copy must have both.
        assertTrue(waitFor { LandscapeShowcaseRepository().loadShowcase()?.groups?.size == 2 })
    }

    @Test
    fun newerShowcaseReplacesCachedOne() {
        serve()
        val repository = seed(showcase("""{"versionTimestamp": 1}"""))
        assertTrue(check(repository).isSuccess)
        // The in-memory showcase is swapped some time after the task ends, so it is polled.
        assertTrue(waitFor { repository.showcase!!.entity.versionTimestamp == 2L })
        assertEquals(2, LandscapeShowcaseRepository().loadShowcase()!!.groups.size)
    }

    @Test
    fun equalShowcaseOrServerErrorLeavesCache() {
        // Two cases: the stub serves a showcase with the same versionTimestamp 2 as the cache, or
        // a missing directory makes the request fail while the cache holds 1.
        for ((dir, version) in listOf(data to 2L, File("missing") to 1L)) {
            serve(dir)
            val repository = seed(showcase("""{"versionTimestamp": $version}"""))
            val cached = repository.showcase
            // Only the first case succeeds; in neither is the in-memory showcase replaced within
            // 500 ms, and the stored copy keeps the seeded zero groups.
            assertEquals(dir == data, check(repository).isSuccess)
            assertFalse(waitFor(500) { repository.showcase !== cached })
            assertEquals(0, LandscapeShowcaseRepository().loadShowcase()!!.groups.size)
        }
    }

    @Test
    fun version2ChecksReportOnlyEmptyShowcases() {
        // versionName is global, so it is reset in finally for the other tests.
        LandscapeShowcaseRepository.versionName = "2.0"
        fun failures(showcase: Showcase): Int {
            ShadowLog.clear()
            seed(showcase)
            // Counts log lines under the yo tag that come from assertions failing while a showcase
            // is saved.
            return ShadowLog.getLogsForTag("yo").count { "Assertion failed" in it.msg && "going to be saved" in it.msg }
        }
        try {
            assertEquals(0, failures(showcase(serverJson)))
            // An empty showcase logs two failed assertions, while a full one logs none.
            assertEquals(2, failures(Showcase()))
        } finally {
            LandscapeShowcaseRepository.versionName = ""
        }
    }

    @Test
    fun laterGroupWinsForSameLandscapeId() {
        seed(showcase(serverJson))
        val repository = LandscapeShowcaseRepository()
        // For landscape 102, the lookup returns the instance from the second group, so later
        // groups overwrite earlier ones in the index.
        assertSame(repository.retrieveShowcase()!!.groups[1].serverInfo.landscapes[0], repository.getLandscapeInfo("102"))
    }
}
