package yo.lib.model.landscape.api.showcase.model;

/** A landscape of a showcase group as the server sends it (Gson). */
public class ShowcaseLandscapeInfo {
    public long id;
}
