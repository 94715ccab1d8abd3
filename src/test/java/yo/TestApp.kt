package yo

import yo.host.Host
import yo.lib.model.database.OptionsDatabase

/** The application of tests that don't test start-up: no start-up, the database only. */
class TestApp : Host() {
    override fun start() {
        OptionsDatabase.init()
    }
}
