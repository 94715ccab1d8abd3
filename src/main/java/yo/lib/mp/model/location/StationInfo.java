package yo.lib.mp.model.location;

import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtil;

/** A weather station as the server's station list gives it; a private one ("pws") has a "pws:" id. */
public class StationInfo {
    private final JsonObject json;

    private StationInfo(JsonObject json) {
        this.json = json;
    }

    public static StationInfo fromJson(JsonObject json) {
        return json == null ? null : new StationInfo(json);
    }

    public JsonObject getJson() {
        return json;
    }

    public String getId() {
        String id = JsonUtil.getString(json, "id");
        return "pws".equals(JsonUtil.getString(json, "type")) ? "pws:" + id : id;
    }

    public String getName() {
        return JsonUtil.getString(json, "name");
    }

    @Override
    public String toString() {
        return getId() + " " + getName();
    }
}
