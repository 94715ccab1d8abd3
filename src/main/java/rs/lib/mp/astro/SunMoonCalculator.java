package rs.lib.mp.astro;

/**
 * Where the sun stands in the sky at a time and place (a compact standard formula, good to about a
 * degree; no refraction).
 */
public class SunMoonCalculator {
    private long time;

    public static class SunPosition {
        /** Degrees above the horizon; negative below. */
        public double elevation;
    }

    /** ms since 1970 (UTC). */
    public void setTime(long time) {
        this.time = time;
    }

    public SunPosition getSunPosition(EarthPosition place) {
        double d = time / 86400000.0 - 10957.5; // days since J2000.0
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l));
        double dec = Math.asin(Math.sin(e) * Math.sin(l));
        double siderealTime = Math.toRadians((280.46061837 + 360.98564736629 * d + place.getLongitude()) % 360);
        double hourAngle = siderealTime - ra;
        double lat = Math.toRadians(place.getLatitude());
        SunPosition result = new SunPosition();
        result.elevation = Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(dec) + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle)));
        return result;
    }
}
