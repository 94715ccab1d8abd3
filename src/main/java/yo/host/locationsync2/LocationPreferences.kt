package yo.host.locationsync2

/** Location preferences that follow the app's edition. */
class LocationPreferences {
    var edition = LocationSetup.Edition.UNLIMITED
        private set

    fun update(edition: LocationSetup.Edition) {
        this.edition = edition
    }
}
