package rs.lib.mp

/** Build flags. */
object RsFlags {
    /** A debug build: more choices are shown (e.g. the extended provider list). */
    @JvmField var debug = false
}
