package shared.lib.model.core.weather.record;

import shared.lib.model.core.weather.Weather;
import shared.lib.model.core.weather.WeatherRequest;

/** The current weather for a request; loaded once its weather is set. */
public class CurrentWeatherRecord extends WeatherRecord {
    public Weather weather = new Weather();

    public CurrentWeatherRecord(WeatherRequest request) {
        super(request);
    }

    public CurrentWeatherRecord(WeatherRequest request, Weather weather) {
        super(request);
        this.weather = weather;
        loaded = true;
    }

    @Override
    public long getTime() {
        return weather.updateTime;
    }
}
