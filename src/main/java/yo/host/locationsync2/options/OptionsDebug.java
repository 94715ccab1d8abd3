/*
 * Reads and writes the debug server URL in the shared options JSON. getServerUrl returns null when
 * the "debug" object or its "server_url" is missing or JSON null. setServerUrl reuses or creates
 * the "debug" object, puts the URL into it, then invalidates the options so that the change is
 * saved.
 */
package yo.host.locationsync2.options;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.repository.Options;

/** Debug settings, kept in the options under "debug": the server URL that a beta build uses. */
public class OptionsDebug {
    public static String getServerUrl() {
        JSONObject debug = Options.getRead().getJson().optJSONObject("debug");
        return debug == null || debug.isNull("server_url") ? null : debug.optString("server_url");
    }

    public static void setServerUrl(String url) {
        Options options = Options.getWrite();
        try {
            JSONObject debug = options.getJson().optJSONObject("debug");
            options.getJson().put("debug", (debug == null ? new JSONObject() : debug).put("server_url", url));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        options.invalidate();
    }
}
