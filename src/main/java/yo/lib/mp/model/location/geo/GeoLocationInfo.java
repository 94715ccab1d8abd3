package yo.lib.mp.model.location.geo;

import org.json.JSONObject;

/** Where the device was last found, and the location id found for that place. */
public class GeoLocationInfo {
    private final JSONObject json;

    public GeoLocationInfo(JSONObject json) {
        this.json = json;
    }

    public double getLatitude() {
        return json.optDouble("latitude");
    }

    public double getLongitude() {
        return json.optDouble("longitude");
    }

    public String getLocationId() {
        return json.isNull("locationId") ? null : json.optString("locationId");
    }
}
