package shared.lib.model.core.weather.record;

import rs.lib.mp.time.TimeUtil;
import shared.lib.model.core.weather.WeatherRequest;

/**
 * Weather loaded for a location from a provider (and station). It expires MAX_AGE_MS after the
 * time it was observed.
 */
public abstract class WeatherRecord {
    public static final long MAX_AGE_MS = 3 * 60 * 60 * 1000L;

    private final String locationId;
    private final String providerId;
    private final String stationId;
    public boolean loaded;

    protected WeatherRecord(WeatherRequest request) {
        locationId = request.getLocationId();
        providerId = request.getProviderId();
        stationId = request.getStationId();
    }

    /** When the weather was observed (ms), 0 when unknown. */
    public abstract long getTime();

    public String getLocationId() {
        return locationId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getStationId() {
        return stationId;
    }

    public boolean isExpired(long now) {
        return now - getTime() > MAX_AGE_MS;
    }

    /** Loaded and not expired. */
    public boolean isValid() {
        return loaded && !isExpired(TimeUtil.now());
    }

    static String key(String locationId, String providerId, String stationId) {
        return locationId + "/" + providerId + "/" + (stationId == null ? "" : stationId);
    }
}
