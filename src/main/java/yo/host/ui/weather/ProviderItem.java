package yo.host.ui.weather;

/** A row of a provider list: the provider id ("" for the default), its label and a summary. */
public class ProviderItem {
    public String id;
    public String label;
    public String summary;
}
