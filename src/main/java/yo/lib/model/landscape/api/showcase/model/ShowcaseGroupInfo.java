package yo.lib.model.landscape.api.showcase.model;

import java.util.ArrayList;
import java.util.List;

/** A showcase group as the server sends it (Gson). */
public class ShowcaseGroupInfo {
    public long id;
    public List<ShowcaseLandscapeInfo> landscapes = new ArrayList<>();
}
