/*
 * Keeps one process-wide context behind static accessors; init stores the application context, and
 * any geti call before init throws IllegalStateException.
 */
package app.core

import android.content.Context

/** The app's Android context, set when the application starts. */
class AppEnvironment(private val context: Context) {
    fun getContext(): Context = context

    companion object {
        private var instance: AppEnvironment? = null

        @JvmStatic fun geti(): AppEnvironment = checkNotNull(instance) { "AppEnvironment not set" }

        @JvmStatic fun init(context: Context) {
            instance = AppEnvironment(context.applicationContext)
        }
    }
}
