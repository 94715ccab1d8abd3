/*
 * Adds one to the app's start count in the options. optInt reads a missing count as 0, so the
 * first run stores 1, and invalidate records the change.
 */
package yo.host

import app.core.json.JsonUtil
import app.core.task.RunTask
import yo.lib.model.repository.Options

/** Counts the app's starts ("app/start_count" in the options). */
class StartupTask : RunTask<Any>() {
    override fun doRun() {
        val options = Options.getWrite()
        val app = JsonUtil.findObject(options.json, "app", true)!!
        app.put("start_count", app.optInt("start_count") + 1)
        options.invalidate()
    }
}
