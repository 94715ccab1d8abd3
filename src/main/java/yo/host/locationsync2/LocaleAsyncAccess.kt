/*
 * Gives a task that, when run, copies the default Locale's language code into LocaleManager.
 */
package yo.host.locationsync2

import app.core.task.RunTask
import rs.lib.mp.locale.LocaleManager
import java.util.Locale

/** Loads the device's language into [LocaleManager]. */
class LocaleAsyncAccess {
    fun createLoadTask() = object : RunTask<Any>() {
        override fun doRun() {
            LocaleManager.languageCode = Locale.getDefault().language
        }
    }
}
