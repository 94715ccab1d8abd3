package shared.lib.model.core.weather;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtil;

/**
 * Weather at one moment: the temperature (Celsius, NaN when unknown), the condition ("clear",
 * "partlyCloudy", "cloudy", "overcast", "rain", "snow", "thunderstorm", "fog"; null when unknown),
 * and when it was observed (ms, 0 when unknown).
 */
public class Weather {
    public double temperature = Double.NaN;
    public String condition;
    public long updateTime;

    /** Reads the server's "weather" object; the update time is ISO 8601 UTC ("2024-06-21T12:00:00Z"). */
    public void readJson(JsonObject json) {
        String text = JsonUtil.getString(json, "temperature");
        temperature = text == null ? Double.NaN : Double.parseDouble(text);
        condition = JsonUtil.getString(json, "condition");
        text = JsonUtil.getString(json, "updateTime");
        updateTime = 0;
        if (text != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                updateTime = format.parse(text).getTime();
            } catch (ParseException e) {
                throw new IllegalArgumentException("updateTime: " + text, e);
            }
        }
    }
}
