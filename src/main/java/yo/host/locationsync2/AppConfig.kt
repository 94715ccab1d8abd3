package yo.host.locationsync2

/** How this build is distributed. */
object AppConfig {
    @JvmField var storeType = LocationSetup.StoreType.PLAY_STORE
}
