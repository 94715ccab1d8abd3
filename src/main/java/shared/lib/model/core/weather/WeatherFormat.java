package shared.lib.model.core.weather;

/** Weather as text. */
public class WeatherFormat {
    /** "12°", or "12°C" with the unit; null when the temperature is unknown. */
    public static String formatTemperature(Weather weather, boolean showUnit) {
        return formatTemperature(weather, showUnit, false);
    }

    /** As above; with the sign, above zero gets a "+". */
    public static String formatTemperature(Weather weather, boolean showUnit, boolean showSign) {
        if (Double.isNaN(weather.temperature)) {
            return null;
        }
        long value = Math.round(weather.temperature);
        return (showSign && value > 0 ? "+" : "") + value + "°" + (showUnit ? "C" : "");
    }
}
