package rs.lib.mp.i18n

/** The app's texts; a text without a translation is its key. This part of the app ships English only. */
object Translations {
    @JvmStatic fun get(key: String): String = key

    /** The text of [template] with {0}, {1}... replaced by [args]. */
    @JvmStatic fun format(template: String, vararg args: Any?): String {
        var result = get(template)
        args.forEachIndexed { i, arg -> result = result.replace("{$i}", arg.toString()) }
        return result
    }
}
