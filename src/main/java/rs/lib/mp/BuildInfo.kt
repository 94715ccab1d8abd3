package rs.lib.mp

object BuildInfo {
    /** A beta build reaches the beta servers, or the server URL of OptionsDebug. */
    @JvmField var isBeta = false
}
