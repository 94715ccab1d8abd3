/*
 * Builds and manages a single-choice provider list for a settings screen: a Default row with id ""
 * followed by the known providers, bound to the activity's provider_list view through
 * ProviderListAdapter in radio-button mode. Callers set location, initial provider and selected
 * provider, then call setUp. User picks from a row click or a radio button both go through
 * onItemSelected, which marks the list as changed and fires selectionEvent; setSelectedProvider
 * does not count as a user change.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.lib.event.Signal;

import core.app.weather.model.provider.WeatherProviders;

import rs.lib.mp.RsFlags;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.i18n.Translations;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.ui.weather.ProviderItem;
import yo.lib.mp.model.location.LocationInfo;

public class ProviderListHelper {
	public Signal selectionEvent = new Signal<>();
	private final Activity activity;
	private ListView providerListView;
	private LocationInfo location;
	private ProviderListAdapter adapter;
	private String initialProvider;
	private List<String> providerIds;
	private List<ProviderItem> providerItems;
	private String selectedProviderId;
	/**
	 * Set only by onItemSelected and never reset, so once the user picks any row, even the one
	 * already selected, hasUserChanged stays true.
	 */
	private boolean userChanged;

	public ProviderListHelper(Activity activity) {
		this.activity = activity;
	}

	private void onItemSelected(int position) {
		ProviderItem item = (ProviderItem) this.adapter.getItem(position);
		String providerId = item.id;
		this.userChanged = true;
		this.selectedProviderId = providerId;
		this.updateAdapterSelection();
		this.selectionEvent.dispatch(null);
	}

	private void updateAdapterSelection() {
		// Maps the selected id to a row: "" gives 0 (the Default row), an id not in the list gives
		// -1 so no row is checked, and null, which only occurs before setSelectedProvider is
		// called, gives 0.
		int selectedIndex = this.selectedProviderId != null ? this.providerIds.indexOf(this.selectedProviderId) : 0;
		this.adapter.setSelectedIndex(selectedIndex);
	}

	/**
	 * Position 0 is always the empty id standing for Default, so positions line up with
	 * buildProviderItems' output for the same includeNws and debug flag.
	 */
	public static List<String> buildProviderIds(boolean includeNws) {
		String[] providers = WeatherProviders.providerIds;
		// When RsFlags.debug is set, the extended id set is listed instead.
		String[] listedProviders = RsFlags.debug ? WeatherProviders.extendedProviderIds : providers;
		List<String> result = new ArrayList<>();
		result.add("");
		result.addAll(Arrays.asList(listedProviders));
		if (includeNws) {
			result.add("nws");
		}
		return result;
	}

	public static List<ProviderItem> buildProviderItems(String autoProviderLabel, boolean includeNws) {
		List<String> ids = buildProviderIds(includeNws);
		List<ProviderItem> items = new ArrayList<>(ids.size());
		for (int i = 0; i < ids.size(); i++) {
			String id = ids.get(i);
			String label = WeatherProviders.getProviderName(id);
			ProviderItem item = new ProviderItem();
			// Only the "foreca-nowcasting" row gets a summary line.
			if (StringUtil.equal(id, "foreca-nowcasting")) {
				item.summary = "By Foreca";
			}

			item.id = id;
			item.label = label;
			// The first row is the empty id and is labelled with the translated "Default" instead
			// of a provider name.
			if (i == 0) {
				item.label = Translations.get("Default");
			}

			items.add(item);
		}

		return items;
	}

	public void dispose() {
		// Removes every listener from this helper's selectionEvent; the adapter's own listener is
		// left in place.
		this.selectionEvent.removeAll();
	}

	/**
	 * Returns "" for the Default row and null only if no selection was ever set; callers turn ""
	 * into null.
	 */
	public String getSelectedProvider() {
		return this.selectedProviderId;
	}

	/**
	 * Requires setLocation first, since the location's NWS availability decides whether "nws" is
	 * appended; the selection given before this call becomes the adapter's starting index.
	 */
	public void setUp() {
		this.providerListView = this.activity.findViewById(R.id.provider_list);
		this.providerIds = buildProviderIds(this.location.isNwsAvailable());
		this.providerItems = buildProviderItems(this.initialProvider, this.location.isNwsAvailable());
		int currentIndex = this.selectedProviderId != null ? this.providerIds.indexOf(this.selectedProviderId) : 0;
		this.adapter = new ProviderListAdapter(this.activity, this.providerItems, currentIndex, Collections.<String, ProviderListAdapter.ProviderWeather>emptyMap());
		this.adapter.setShowWeather(false);
		this.adapter.setItemLayoutId(R.layout.provider_list_item_layout);
		this.adapter.setShowRadioButtons(true);
		// A radio check has already moved the adapter's index, so the helper reads it back and
		// handles it like a row click.
		this.adapter.selectionEvent.add((EventListener<Event>) e -> {
			int position = this.adapter.getSelectedIndex();
			this.onItemSelected(position);
		});
		this.providerListView.setAdapter(this.adapter);
		this.providerListView.setOnItemClickListener((parent, view, position, id) -> this.onItemSelected(position));
	}

	public boolean hasUserChanged() {
		return this.userChanged;
	}

	public void setInitialProvider(String id) {
		this.initialProvider = id;
	}

	public void setLocation(LocationInfo info) {
		this.location = info;
	}

	public void setSelectedProvider(String id) {
		// null is stored as "", so it selects the Default row; before setUp only the id is kept,
		// after it the adapter is updated too.
		this.selectedProviderId = id;
		if (id == null) {
			this.selectedProviderId = "";
		}

		if (this.adapter != null) {
			this.updateAdapterSelection();
		}
	}
}
