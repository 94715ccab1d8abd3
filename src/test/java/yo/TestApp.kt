package yo

import android.app.Application
import app.core.AppEnvironment

/** The application of tests that don't test start-up: the app's context only. */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppEnvironment.init(this)
    }
}
