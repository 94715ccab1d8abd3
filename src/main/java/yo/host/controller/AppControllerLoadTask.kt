/*
 * Task whose run only marks the given AppController as loaded.
 */
package yo.host.controller

import app.core.task.RunTask

class AppControllerLoadTask(private val controller: AppController) : RunTask<Any>() {
    override fun doRun() {
        controller.isLoaded = true
    }
}
