package shared.lib.model.core.weather;

/**
 * A weather request: the location, the type ("current", "forecast"), the provider to load from,
 * and the station when one is named. The requested provider id is the one the user chose (null
 * for the default).
 */
public class WeatherRequest {
    private final String locationId;
    private final String type;
    private final String providerId;
    private String requestedProviderId;
    private String stationId;
    /** Asked for by the user. */
    public boolean manual;
    /** Who asked, for the log. */
    public String tag;

    public WeatherRequest(String locationId, String type, String providerId) {
        this.locationId = locationId;
        this.type = type;
        this.providerId = providerId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getType() {
        return type;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getRequestedProviderId() {
        return requestedProviderId;
    }

    public void setRequestedProviderId(String requestedProviderId) {
        this.requestedProviderId = requestedProviderId;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
