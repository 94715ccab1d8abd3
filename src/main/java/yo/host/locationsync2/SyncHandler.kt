package yo.host.locationsync2

/** Notes location changes that are to be synchronised with the server, once started. */
class SyncHandler(@Suppress("UNUSED_PARAMETER") setup: LocationSetup) {
    var initialized = false
        private set
    private var started = false
    var isSyncPending = false
        private set

    fun initialize() {
        initialized = true
    }

    fun start() {
        started = true
    }

    fun onLocationsChange() {
        if (started) isSyncPending = true
    }
}
