package shared.lib.model.core.weather;

import core.app.weather.model.provider.WeatherProviders;
import shared.lib.model.core.weather.record.WeatherCache;

/** The app's weather: the current-weather cache; provider calls are handed on to WeatherProviders. */
public class WeatherManager {
    public static final String[] currentProviderIds = WeatherProviders.currentProviderIds;

    private static final WeatherCache currentWeatherCache = new WeatherCache();

    public static WeatherCache getCurrentWeatherCache() {
        return currentWeatherCache;
    }

    public static String getProviderName(String id) {
        return WeatherProviders.getProviderName(id);
    }

    public static String getProviderLabel(String type, String id) {
        return WeatherProviders.getProviderLabel(type, id);
    }

    /** The app-wide choice for the type, else the built-in default. */
    public static String resolveDefaultProviderId(String type) {
        return WeatherProviders.getInitialProviderId(type);
    }

    /** Sets the app-wide choice; null or "" means the default. */
    public static void setDefaultProviderId(String type, String id) {
        WeatherProviders.setSelectedProviderId(type, id);
    }
}
