package yo.widget

import yo.app.R

/**
 * Weather icon sets. An icon's resource id is the set's id plus its WeatherIcon offset: the
 * drawables weather_icon_00, weather_icon_01, ... get consecutive ids in that order.
 */
class WeatherIconSets {
    /** The id of the set's first icon; there is one set, the default (null). */
    fun getIconSetId(id: String?): Int = R.drawable.weather_icon_00

    companion object {
        @JvmField val instance = WeatherIconSets()
    }
}
