package yo.lib.mp.model.location;

/**
 * A landscape that the server lists for a location, with its version. isNew and isReloadPending
 * mark what a server update brought, until the landscapes take it over.
 */
public class ServerLandscapeInfo {
    private final String id;
    private final int version;
    private boolean isNew;
    private boolean reloadPending;

    public ServerLandscapeInfo(String id, int version) {
        this.id = id;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    public void setReloadPending(boolean value) {
        reloadPending = value;
    }
}
