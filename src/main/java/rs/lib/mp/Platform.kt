package rs.lib.mp

/** What the app runs on. */
object Platform {
    /** A phone or tablet app for consumers. */
    @JvmField var isConsumer = true
}
