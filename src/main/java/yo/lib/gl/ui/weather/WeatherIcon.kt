/*
 * Icon offsets: 0 marks an unsupported condition, and 1 to 10 are conditions, with day and night
 * variants for clear and partly cloudy skies.
 */
package yo.lib.gl.ui.weather

/** Offsets into an icon set (see yo.widget.WeatherIconSets). */
object WeatherIcon {
    const val UNSUPPORTED = 0
    const val CLEAR_DAY = 1
    const val CLEAR_NIGHT = 2
    const val PARTLY_CLOUDY_DAY = 3
    const val PARTLY_CLOUDY_NIGHT = 4
    const val CLOUDY = 5
    const val OVERCAST = 6
    const val RAIN = 7
    const val SNOW = 8
    const val THUNDERSTORM = 9
    const val FOG = 10
}
