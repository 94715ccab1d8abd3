package yo

import yo.host.Host
import yo.lib.model.database.OptionsDatabase

/** The application of tests that don't test start-up: the database only. */
class TestApp : Host() {
    override fun onCreate() {
        super.onCreate()
        OptionsDatabase.init()
    }
}
