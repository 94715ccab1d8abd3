package rs.lib.mp.locale

/** The app's language, loaded at start-up through [access]. */
object LocaleManager {
    /** How the language is loaded; set by the app. */
    @JvmStatic lateinit var access: Any
    @JvmStatic var languageCode: String? = null
}
