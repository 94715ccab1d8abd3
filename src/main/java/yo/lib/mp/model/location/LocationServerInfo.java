package yo.lib.mp.model.location;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.astro.EarthPosition;
import rs.lib.mp.json.JsonUtil;

/** What the server tells of a location: the "server" node of the location JSON. */
public class LocationServerInfo {
    private JsonObject json = new JsonObject(new java.util.HashMap<>());
    private String id;
    private List<ServerLandscapeInfo> landscapes = new ArrayList<>();

    /**
     * Reads the server JSON. Read again over earlier data, a landscape that was not listed before
     * is marked new, and one with a higher version reload-pending.
     */
    public void readJson(JsonObject json) {
        boolean update = this.json.containsKey("id");
        this.json = json;
        id = LocationUtil.normalizeId(JsonUtil.getString(json, "id"));
        List<ServerLandscapeInfo> list = new ArrayList<>();
        JsonElement array = JsonUtil.findElement(json, "landscapes/l");
        if (array instanceof JsonArray) {
            for (JsonElement item : (JsonArray) array) {
                JsonObject landscapeJson = JsonElementKt.getJsonObject(item);
                String version = JsonUtil.getString(landscapeJson, "v");
                ServerLandscapeInfo landscape = new ServerLandscapeInfo(JsonUtil.getString(landscapeJson, "id"), version == null ? 0 : Integer.parseInt(version));
                ServerLandscapeInfo old = findLandscape(landscape.getId());
                if (update && old == null) {
                    landscape.setNew(true);
                } else if (old != null && old.getVersion() < landscape.getVersion()) {
                    landscape.setReloadPending(true);
                }
                list.add(landscape);
            }
        }
        landscapes = list;
    }

    private ServerLandscapeInfo findLandscape(String landscapeId) {
        for (ServerLandscapeInfo landscape : landscapes) {
            if (landscape.getId().equals(landscapeId)) return landscape;
        }
        return null;
    }

    public JsonObject getJson() {
        return json;
    }

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return id != null;
    }

    /** The city this location belongs to (its own id for a city). */
    public String getCityId() {
        return id == null ? null : LocationUtil.getCityId(id);
    }

    public String getName() {
        return JsonUtil.getString(json, "name");
    }

    public EarthPosition getEarthPosition() {
        return new EarthPosition(Double.parseDouble(JsonUtil.getString(json, "latitude")), Double.parseDouble(JsonUtil.getString(json, "longitude")));
    }

    public List<ServerLandscapeInfo> getLandscapes() {
        return landscapes;
    }

    /** The provider that the server recommends for "current" or "forecast", or null. */
    public String getDefaultProviderId(String type) {
        return JsonUtil.getString(json, type + "ProviderId");
    }
}
