/*
 * Composite task with a single child: a JSON download of the showcase, parsed with Gson and kept
 * as response. When the download succeeds, onLoaded compares the server's version timestamp with
 * the stored showcase. If they differ, it builds a Showcase with its groups and hands it to the
 * repository's saveAsync.
 */
package yo.lib.model.landscape

import com.google.gson.Gson
import remote.server.client.api.yo.YoServer
import rs.lib.mp.event.Callbacks
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.util.StringUtil
import yo.lib.model.landscape.api.showcase.ShowcaseResponseWrapper
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo
import yo.lib.model.landscape.cache.GroupEntity
import yo.lib.model.landscape.cache.Showcase

/**
 * Asks the app's server for the showcase and, when its version differs from the cached one,
 * saves it through the repository.
 */
class CheckShowcaseVersionTask(private val repository: LandscapeShowcaseRepository) : CompositeTask() {
    var response: ShowcaseResponseWrapper? = null
        private set

    override fun doInit() {
        // Adds the showcase request to the server's common parameters. If requestParams has a
        // "request" key, that value wins, because the right-hand map overrides.
        val params = mapOf("request" to "showcase") + YoServer.requestParams
        val download = object : JsonDownloadTask(YoServer.serverUrl + "?" + StringUtil.toUrlParams(params)) {
            override fun doRun() {
                super.doRun()
                response = ShowcaseResponseWrapper(text!!, Gson().fromJson(text, ServerShowcaseInfo::class.java))
            }
        }
        download.onFinishSignal.add(Callbacks.create { if (download.isSuccess) onLoaded(response!!) })
        add(download, true)
    }

    private fun onLoaded(response: ShowcaseResponseWrapper) {
        val server = response.serverShowcase
        // When no showcase is stored, the left side is null and never equals a number, so the
        // first download is always saved.
        if (repository.retrieveShowcase()?.entity?.versionTimestamp == server.versionTimestamp) return
        val showcase = Showcase()
        showcase.entity.serverJson = response.json
        showcase.entity.versionTimestamp = server.versionTimestamp
        showcase.entity.groupCount = server.totalGroupCount
        for (info in server.groups) {
            showcase.groups.add(GroupEntity().apply { groupId = info.id; serverInfo = info })
        }
        repository.saveAsync(showcase)
    }
}
