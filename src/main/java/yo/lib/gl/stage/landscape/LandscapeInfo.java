/*
 * Holds flags for one landscape and turns them into a JSON string and back, with the keys id, new,
 * notified and redownloadPending. Setters change only the fields. apply() queues this object as
 * changed in the shared LandscapeInfoCollection, which dispatches it on its own apply().
 */
package yo.lib.gl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app knows of a landscape: new to the user, notified, to be downloaded again. apply()
 * hands a change to LandscapeInfoCollection. A landscape counts as notified until it is new at home.
 */
public class LandscapeInfo {
    private final String id;
    private boolean isNew;
    /**
     * Starts true, like the default in fromJson, so a landscape counts as notified unless it is
     * set otherwise.
     */
    private boolean notified = true;
    private boolean redownloadPending;

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public static LandscapeInfo fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing "id" throws JSONException, which is rethrown as IllegalArgumentException.
            // Absent flags default to false, except notified, which defaults to true.
            LandscapeInfo info = new LandscapeInfo(json.getString("id"));
            info.isNew = json.optBoolean("new");
            info.notified = json.optBoolean("notified", true);
            info.redownloadPending = json.optBoolean("redownloadPending");
            return info;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("id", id).put("new", isNew).put("notified", notified).put("redownloadPending", redownloadPending).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean value) {
        notified = value;
    }

    public boolean isRedownloadPending() {
        return redownloadPending;
    }

    public void setRedownloadPending(boolean value) {
        redownloadPending = value;
    }

    /**
     * Only marks the change. Nothing is dispatched or saved until LandscapeInfoCollection.apply()
     * runs.
     */
    public void apply() {
        LandscapeInfoCollection.geti().onInfoChange(this);
    }
}
