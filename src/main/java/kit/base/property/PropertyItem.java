package kit.base.property;

/** A row of a property list: a title, the value behind it and a summary shown under the title. */
public class PropertyItem {
    public String id;
    public String title;
    public String value;
    public String summary;

    public PropertyItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
