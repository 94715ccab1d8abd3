/*
 * Task whose run loads the options file into a new Options instance.
 */
package yo.host.model.setup

import app.core.task.RunTask
import yo.lib.model.repository.Options

/** Loads the options. */
class SetupTask : RunTask<Any>() {
    override fun doRun() = Options.load()
}
