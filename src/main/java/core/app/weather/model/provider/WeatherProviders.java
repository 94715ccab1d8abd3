package core.app.weather.model.provider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.core.json.JsonUtil;
import yo.lib.model.repository.Options;

/**
 * The weather providers: ids and names, the built-in default for each type ("current",
 * "forecast"), and the app-wide choice kept in the options at "weather/provider/{type}"
 * (none means the default).
 */
public class WeatherProviders {
    public static final String[] currentProviderIds = {"foreca", "foreca-nowcasting", "metar", "yrno"};
    /** Forecast providers. */
    public static final String[] providerIds = {"foreca", "yrno"};
    /** Forecast providers in debug builds. */
    public static final String[] extendedProviderIds = {"foreca", "foreca-nowcasting", "yrno"};

    private static final Map<String, String> names = new HashMap<>();

    static {
        names.put("foreca", "Foreca");
        names.put("foreca-nowcasting", "Foreca Nowcasting");
        names.put("metar", "METAR");
        names.put("yrno", "Yr.no");
        names.put("nws", "National Weather Service");
    }

    /** null for an unknown id. */
    public static String getProviderName(String id) {
        return names.get(id);
    }

    /** The name, or the id itself when it has none. */
    public static String getProviderLabel(String type, String id) {
        String name = getProviderName(id);
        return name != null ? name : id;
    }

    /** The built-in default. */
    public static String getDefaultProviderId(String type) {
        return "foreca";
    }

    /** The app-wide choice, or null when there is none. */
    public static String getSelectedProviderId(String type) {
        JSONObject weather = Options.getRead().getJson().optJSONObject("weather");
        return JsonUtil.findString(weather == null ? null : weather.optJSONObject("provider"), type);
    }

    /** null or "" removes the choice, so the default applies. */
    public static void setSelectedProviderId(String type, String id) {
        Options options = Options.getWrite();
        JSONObject node = JsonUtil.findObject(JsonUtil.findObject(options.getJson(), "weather", true), "provider", true);
        if (id == null || id.isEmpty()) {
            node.remove(type);
        } else {
            try {
                node.put(type, id);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        options.invalidate();
    }

    /** The provider in use app-wide: the choice, else the default. */
    public static String getInitialProviderId(String type) {
        String id = getSelectedProviderId(type);
        return id != null ? id : getDefaultProviderId(type);
    }
}
