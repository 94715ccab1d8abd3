package yo.lib.mp.model.location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.app.weather.model.provider.WeatherProviders;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonUtil;
import yo.lib.model.repository.Options;
import yo.lib.mp.model.location.geo.GeoLocationInfo;

/**
 * Home, fixed home, the favourite location, the geo location, recent ids and the selection; kept
 * in the options under "location_manager". "#home" stands for the home location.
 */
public class LocationManager {
    public static final String HOME = "#home";
    private static final String NODE = "location_manager";

    private final JSONObject json;
    private boolean invalid;
    private final EventListener<LocationInfo> onLocationRemoved = info -> {
        List<String> ids = getRecentIds();
        if (ids.remove(info.getId())) setRecentIds(ids);
    };

    public LocationManager() {
        JSONObject saved = Options.getRead().getJson().optJSONObject(NODE);
        try {
            json = saved == null ? new JSONObject() : new JSONObject(saved.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject node(String key) {
        JSONObject result = json.optJSONObject(key);
        if (result == null) {
            result = new JSONObject();
            put(json, key, result);
        }
        return result;
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String string(JSONObject source, String key) {
        return source.isNull(key) ? null : source.optString(key);
    }

    /** The fixed home if set, else the geo location's when enabled, else the favourite location. */
    public String getHomeId() {
        String id = getFixedHomeId();
        if (id == null && getWeatherLocationInfo() != null) id = getWeatherLocationInfo().getLocationId();
        if (id == null) id = getFavoriteLocation().getId();
        return LocationUtil.normalizeId(id);
    }

    public String getFixedHomeId() {
        return string(json, "fixedHomeId");
    }

    public void setFixedHomeId(String id) {
        put(json, "fixedHomeId", id);
        invalidate();
    }

    public FavoriteLocation getFavoriteLocation() {
        return new FavoriteLocation(node("favorite"));
    }

    public boolean isGeoLocationEnabled() {
        return node("geo").optBoolean("enabled");
    }

    public void setGeoLocationEnabled(boolean enabled) {
        put(node("geo"), "enabled", enabled);
        invalidate();
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return new GeoLocationInfo(node("geo"));
    }

    /** The geo location while it is enabled and has found a location, else null. */
    public GeoLocationInfo getWeatherLocationInfo() {
        GeoLocationInfo info = getGeoLocationInfo();
        return isGeoLocationEnabled() && info.getLocationId() != null ? info : null;
    }

    public List<String> getRecentIds() {
        List<String> result = new ArrayList<>();
        JSONArray array = json.optJSONArray("recent");
        for (int i = 0; array != null && i < array.length(); i++) result.add(array.optString(i));
        return result;
    }

    private void setRecentIds(List<String> ids) {
        put(json, "recent", new JSONArray(ids));
        apply();
    }

    public void addRecentIds(List<String> ids, boolean atStart) {
        List<String> result = getRecentIds();
        result.removeAll(ids);
        result.addAll(atStart ? 0 : result.size(), ids);
        put(json, "recent", new JSONArray(result));
        invalidate();
    }

    public String getSelectedId() {
        String id = string(json, "selectedId");
        return id == null ? HOME : id;
    }

    public void selectLocation(String id) {
        put(json, "selectedId", id);
        invalidate();
    }

    /** While listening, a location removed from LocationInfoCollection leaves the recent ids. */
    public void setListening(boolean listening) {
        if (listening) {
            LocationInfoCollection.onRemovedEvent.add(onLocationRemoved);
        } else {
            LocationInfoCollection.onRemovedEvent.remove(onLocationRemoved);
        }
    }

    /** "#home" gives the home id; any other id its normalized form. */
    public String resolveLocationId(String id) {
        return HOME.equals(id) ? getHomeId() : LocationUtil.normalizeId(id);
    }

    public String resolveCityId(String id) {
        return LocationUtil.getCityId(resolveLocationId(id));
    }

    /**
     * The provider that serves the location: its own choice, else the app-wide one, else the one
     * the server recommends for it, else the built-in default.
     */
    public String resolveProviderId(String id, String type) {
        LocationInfo info = LocationInfoCollection.getOrNull(resolveLocationId(id));
        String result = info == null ? null : info.getProviderId(type);
        if (result == null) result = WeatherProviders.getSelectedProviderId(type);
        if (result == null && info != null) result = info.getServerInfo().getDefaultProviderId(type);
        return result == null ? WeatherProviders.getDefaultProviderId(type) : result;
    }

    /** A top-level text of the location's JSON. */
    public String findProperty(String id, String name) {
        LocationInfo info = LocationInfoCollection.getOrNull(resolveLocationId(id));
        return info == null ? null : JsonUtil.getString(JsonUtil.parse(info.toJson()), name);
    }

    public void invalidate() {
        invalid = true;
    }

    /** Writes the changes to the options. */
    public void commit() {
        if (!invalid) return;
        invalid = false;
        Options options = Options.getWrite();
        options.enableModifications();
        put(options.getJson(), NODE, json);
        options.invalidate();
        options.disableModifications();
    }

    public void apply() {
        invalidate();
        commit();
    }

    /** The location that the user made home, with its coordinates. */
    public class FavoriteLocation {
        private final JSONObject json;

        FavoriteLocation(JSONObject json) {
            this.json = json;
        }

        public String getId() {
            return string(json, "id");
        }

        public void setId(String id) {
            put(json, "id", id);
        }

        public void setCoordinates(double latitude, double longitude) {
            put(json, "latitude", latitude);
            put(json, "longitude", longitude);
        }

        public void apply() {
            LocationManager.this.apply();
        }
    }
}
