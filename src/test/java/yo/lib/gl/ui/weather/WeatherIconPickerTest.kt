/*
 * Checks which icon WeatherIconPicker picks for a weather sample by day or night, how the icon
 * set's resources are laid out, and how WeatherFormat formats temperatures. Weather objects are
 * built by reading JSON, so a missing or unknown condition exercises the fallback to UNSUPPORTED.
 */
package yo.lib.gl.ui.weather

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.json.JsonUtil
import shared.lib.model.core.weather.Weather
import shared.lib.model.core.weather.WeatherFormat
import yo.widget.WeatherIconSets

@RunWith(RobolectricTestRunner::class)
class WeatherIconPickerTest {
    private val picker = WeatherIconPicker()

    private fun weather(json: String) = Weather().apply { readJson(JsonUtil.parse(json)) }

    @Test
    fun weatherShowsAsIconAndTemperature() {
        val resources = RuntimeEnvironment.getApplication().resources
        val setId = WeatherIconSets.instance.getIconSetId(null)
        // Each icon constant is an offset from the set's base resource id, so base plus offset
        // must be named weather_icon_ with the offset in two digits; offset 3, for example, gives
        // weather_icon_03.
        for (offset in WeatherIcon.UNSUPPORTED..WeatherIcon.FOG) {
            assertEquals("weather_icon_%02d".format(offset), resources.getResourceEntryName(setId + offset))
        }
        val clear = weather("""{"temperature": "12.6", "condition": "clear"}""")
        assertEquals(WeatherIcon.CLEAR_DAY, picker.pickForDayTime(clear, false))
        assertEquals(WeatherIcon.CLEAR_NIGHT, picker.pickForDayTime(clear, true))
        // 12.6 rounds to 13 and is shown without a unit; with both flags true, -3.6 rounds to -4
        // and the unit is appended.
        assertEquals("13°", WeatherFormat.formatTemperature(clear, false))
        assertEquals("-4°C", WeatherFormat.formatTemperature(weather("""{"temperature": "-3.6"}"""), true, true))
    }

    @Test
    fun unknownConditionIsUnsupported() {
        assertEquals(WeatherIcon.UNSUPPORTED, picker.pickForDayTime(weather("""{"condition": "hail"}"""), false))
        assertEquals(WeatherIcon.UNSUPPORTED, picker.pickForDayTime(Weather(), true))
    }
}
