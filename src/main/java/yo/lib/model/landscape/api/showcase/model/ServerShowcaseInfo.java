package yo.lib.model.landscape.api.showcase.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The showcase as the server sends it (Gson). */
public class ServerShowcaseInfo {
    public long versionTimestamp;
    public int totalGroupCount;
    public List<ShowcaseGroupInfo> groups = new ArrayList<>();

    /** The groups by id. */
    public Map<Long, ShowcaseGroupInfo> groupMap() {
        Map<Long, ShowcaseGroupInfo> map = new HashMap<>();
        for (ShowcaseGroupInfo group : groups) {
            map.put(group.id, group);
        }
        return map;
    }
}
