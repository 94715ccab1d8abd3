package yo.lib.mp.model.location;

/**
 * Location ids. The stored form is "gn:2640729" (normalized); "2640729" is the key form of
 * LocationInfoCollection.getAll() (denormalized). A location inside a city has the id
 * "&lt;city id&gt;/&lt;place&gt;".
 */
public class LocationUtil {
    private static final String PREFIX = "gn:";

    public static String normalizeId(String id) {
        if (id == null || id.startsWith(PREFIX) || id.startsWith("#")) return id;
        return PREFIX + id;
    }

    public static String denormalizeId(String id) {
        if (id == null || !id.startsWith(PREFIX)) return id;
        return id.substring(PREFIX.length());
    }

    public static String getCityId(String id) {
        id = normalizeId(id);
        int slash = id.indexOf('/');
        return slash == -1 ? id : id.substring(0, slash);
    }

    /** A latitude or longitude as text for requests: "51.5100". */
    public static String formatCoordinate(double value) {
        return String.format(java.util.Locale.US, "%.4f", value);
    }
}
