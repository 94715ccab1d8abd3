/*
 * Pairs a location id with its list of server landscapes. The list is kept as given, without
 * copying, and toString shows only the id.
 */
package yo.lib.mp.model.location;

import java.util.List;

/** What changed in one location: its id and its server landscapes. */
public class LocationDelta {
    private final String locationId;
    private final List<ServerLandscapeInfo> landscapes;

    public LocationDelta(String locationId, List<ServerLandscapeInfo> landscapes) {
        this.locationId = locationId;
        this.landscapes = landscapes;
    }

    public String getLocationId() {
        return locationId;
    }

    public List<ServerLandscapeInfo> getLandscapes() {
        return landscapes;
    }

    @Override
    public String toString() {
        return "LocationDelta " + locationId;
    }
}
