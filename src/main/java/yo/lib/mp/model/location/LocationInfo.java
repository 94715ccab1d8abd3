package yo.lib.mp.model.location;

import java.util.HashMap;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.json.JsonUtil;

/**
 * A location: its JSON ("server" from the server, "landscape", the user's provider choices
 * "currentProviderId"/"forecastProviderId" and "station"). Setters change it in place; apply()
 * tells LocationInfoCollection, which has it stored.
 */
public class LocationInfo {
    private String id;
    private JsonObject json = new JsonObject(new HashMap<>());
    private final LocationServerInfo server = new LocationServerInfo();

    public LocationInfo(String id) {
        this.id = LocationUtil.normalizeId(id);
    }

    public static LocationInfo fromJson(String text) {
        LocationInfo info = new LocationInfo(null);
        info.loadFromJson(JsonUtil.parse(text));
        return info;
    }

    /** Returns false when the JSON holds no valid server node. */
    public boolean loadFromJson(JsonObject json) {
        readJson(json);
        return server.isValid();
    }

    public void readJson(JsonElement element) {
        json = JsonElementKt.getJsonObject(element);
        JsonObject serverJson = JsonUtil.findObject(json, "server");
        if (serverJson != null) {
            server.readJson(serverJson);
            id = server.getId();
        }
    }

    public String toJson() {
        return JsonUtil.toJsonString(JsonUtil.with(json, "server", server.getJson()));
    }

    public String getId() {
        return id;
    }

    public LocationServerInfo getServerInfo() {
        return server;
    }

    public String getName() {
        return server.getName();
    }

    public EarthPosition getEarthPosition() {
        return server.getEarthPosition();
    }

    public String getTimeZoneId() {
        return JsonUtil.getString(server.getJson(), "e_time_zone");
    }

    public String getParentId() {
        return JsonUtil.getString(server.getJson(), "p");
    }

    public boolean isFavorite() {
        return "true".equals(JsonUtil.getString(json, "favorite"));
    }

    /** US locations: the National Weather Service covers them. */
    public boolean isNwsAvailable() {
        String path = JsonUtil.getString(server.getJson(), "path");
        return path != null && path.startsWith("6252001/");
    }

    /** This location's own provider for "current" or "forecast", or null for the default. */
    public String getProviderId(String type) {
        return JsonUtil.getString(json, type + "ProviderId");
    }

    public void setProviderId(String type, String providerId) {
        json = JsonUtil.with(json, type + "ProviderId", providerId);
    }

    public StationInfo getStationInfo() {
        return StationInfo.fromJson(JsonUtil.findObject(json, "station"));
    }

    public void setStationInfo(StationInfo station) {
        json = JsonUtil.with(json, "station", station == null ? null : station.getJson());
    }

    public void apply() {
        LocationInfoCollection.onLocationChange(this);
    }

    @Override
    public String toString() {
        return "LocationInfo " + id;
    }
}
