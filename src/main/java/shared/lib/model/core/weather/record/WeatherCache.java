package shared.lib.model.core.weather.record;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rs.lib.mp.time.TimeUtil;
import shared.lib.model.core.weather.WeatherRequest;

/**
 * Current-weather records keyed by location, provider and station. Loads put records from their
 * background thread, so every access is synchronized.
 */
public class WeatherCache {
    private final Map<String, WeatherRecord> records = new HashMap<>();

    /** The record for the request; with create, an empty (not loaded) one is added when missing. */
    public synchronized WeatherRecord getRecord(WeatherRequest request, boolean create) {
        String key = WeatherRecord.key(request.getLocationId(), request.getProviderId(), request.getStationId());
        WeatherRecord record = records.get(key);
        if (record == null && create) {
            record = new CurrentWeatherRecord(request);
            records.put(key, record);
        }
        return record;
    }

    /** Replaces the record with the same location, provider and station. */
    public synchronized void putRecord(WeatherRecord record) {
        records.put(WeatherRecord.key(record.getLocationId(), record.getProviderId(), record.getStationId()), record);
    }

    /** Removes the expired records. */
    public synchronized void purge() {
        long now = TimeUtil.now();
        Iterator<WeatherRecord> it = records.values().iterator();
        while (it.hasNext()) {
            if (it.next().isExpired(now)) {
                it.remove();
            }
        }
    }
}
