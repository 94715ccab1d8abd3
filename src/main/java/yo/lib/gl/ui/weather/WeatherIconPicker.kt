package yo.lib.gl.ui.weather

import shared.lib.model.core.weather.Weather

/** Picks the icon for weather: an offset in WeatherIcon. */
class WeatherIconPicker {
    /** Clear and partly cloudy skies have night variants; an unknown condition gives UNSUPPORTED. */
    fun pickForDayTime(weather: Weather, night: Boolean): Int = when (weather.condition) {
        "clear" -> if (night) WeatherIcon.CLEAR_NIGHT else WeatherIcon.CLEAR_DAY
        "partlyCloudy" -> if (night) WeatherIcon.PARTLY_CLOUDY_NIGHT else WeatherIcon.PARTLY_CLOUDY_DAY
        "cloudy" -> WeatherIcon.CLOUDY
        "overcast" -> WeatherIcon.OVERCAST
        "rain" -> WeatherIcon.RAIN
        "snow" -> WeatherIcon.SNOW
        "thunderstorm" -> WeatherIcon.THUNDERSTORM
        "fog" -> WeatherIcon.FOG
        else -> WeatherIcon.UNSUPPORTED
    }
}
