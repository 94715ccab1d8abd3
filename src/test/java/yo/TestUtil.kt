package yo

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; background tasks finish there. */
fun waitFor(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

fun locationJson(id: String, name: String = id) =
    """{"server": {"id": "$id", "name": "$name", "latitude": "1.5", "longitude": "2.5", "e_time_zone": "01:00"}}"""

/** The model stage of start-up: the model set up, set and listening. */
fun startModel(): yo.host.locationsync2.LocationSetup {
    val setup = yo.host.locationsync2.LocationSetup()
    setup.initialize()
    yo.host.Host.geti().setModel(setup)
    setup.startListening()
    return setup
}
