package yo.host.locationsync2.options

import yo.lib.model.repository.Options

/** App-wide settings, kept in the options under "app". */
object AppOptions {
    @JvmStatic fun getString(key: String): String? = Options.getRead().json.optJSONObject("app")?.optString(key, null)
}
