/*
 * Binds a list of provider rows to item views, tracking one selected index and optionally showing
 * per-provider weather. Selection is displayed either with radio buttons, whose check changes
 * update the index and fire selectionEvent, or by activating a selector view in each row. Weather
 * data comes from a map keyed by provider id, with a progress view shown for providers that have
 * no entry yet.
 */
package yo.host.ui.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import common.lib.event.Signal;

import yo.app.R;
import yo.host.ui.weather.ProviderItem;

public class ProviderListAdapter extends BaseAdapter {
	/**
	 * Dispatched with null after a radio button is checked; listeners read the new position from
	 * getSelectedIndex.
	 */
	public Signal selectionEvent = new Signal<>();
	private List<ProviderItem> items;
	/**
	 * -1 means no row is selected, so no radio button is checked and no selector is activated.
	 */
	private int selectedIndex = -1;
	private Context context;
	private Map<String, ProviderWeather> weatherByProvider;
	private View selectedView;
	private int itemLayoutId = R.layout.current_provider_item_layout;
	private boolean showRadioButtons = false;
	private boolean showWeather;

	public ProviderListAdapter(Context context, List<ProviderItem> items, int selectedIndex, Map<String, ProviderWeather> weatherByProvider) {
		this.context = context;
		this.selectedIndex = selectedIndex;
		this.weatherByProvider = weatherByProvider;
		this.items = items;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows, which unchecks the radio button of the
	 * previously selected row.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.notifyDataSetChanged();
	}

	public void setShowRadioButtons(boolean value) {
		this.showRadioButtons = value;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public void setShowWeather(boolean value) {
		this.showWeather = value;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled views are reused as they are, so the view state below is set explicitly for
		// this position.
		if (itemView == null) {
			itemView = inflater.inflate(this.itemLayoutId, parent, false);
		}

		ProviderItem item = (ProviderItem) this.getItem(position);
		String label = item.label;
		TextView titleView = itemView.findViewById(R.id.title);
		titleView.setText(label);
		TextView summaryView = itemView.findViewById(R.id.summary);
		boolean hasSummary = !TextUtils.isEmpty(item.summary);
		summaryView.setVisibility(hasSummary ? View.VISIBLE : View.GONE);
		if (hasSummary) {
			summaryView.setText(item.summary);
		}

		if (this.showRadioButtons) {
			RadioButton radioButton = itemView.findViewById(R.id.radio_button);
			// The old listener of a recycled row is removed first; otherwise setChecked would fire
			// it and select that row's former position.
			radioButton.setOnCheckedChangeListener(null);
			radioButton.setChecked(position == this.selectedIndex);
			radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					// setSelectedIndex runs before the dispatch so listeners see the new index.
					ProviderListAdapter.this.setSelectedIndex(position);
					ProviderListAdapter.this.selectionEvent.dispatch(null);
				}
			});
		} else {
			View selector = itemView.findViewById(R.id.selector);
			boolean activated = position == this.selectedIndex;
			selector.setActivated(activated);
			if (activated) {
				// Remembers the view of the activated row.
				this.selectedView = itemView;
			}
		}

		// Weather is drawn only when showWeather is on and a map was given; temperature and icon
		// views are looked up anyway but only touched in that case, so layouts without them work
		// while it is off.
		ProviderWeather weather = this.weatherByProvider == null ? null : this.weatherByProvider.get(item.id);
		TextView temperatureView = itemView.findViewById(R.id.temperature);
		ImageView weatherIconView = itemView.findViewById(R.id.weather_icon);
		if (this.showWeather && this.weatherByProvider != null) {
			// No entry yet: the progress view takes the place of temperature and icon.
			if (weather == null) {
				temperatureView.setVisibility(View.GONE);
				weatherIconView.setVisibility(View.GONE);
				itemView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			} else {
				// A null temperature text hides only the temperature; the icon is still shown.
				if (weather.temperatureText == null) {
					temperatureView.setVisibility(View.GONE);
				} else {
					temperatureView.setVisibility(View.VISIBLE);
					temperatureView.setText(weather.temperatureText);
				}

				weatherIconView.setVisibility(View.VISIBLE);
				weatherIconView.setImageResource(weather.iconResId);
				itemView.findViewById(R.id.progress).setVisibility(View.GONE);
			}
		}

		return itemView;
	}

	/**
	 * Weather values for one provider row: display text for the temperature and a drawable
	 * resource id for the icon.
	 */
	public static class ProviderWeather {
		public String temperatureText;
		public int iconResId;
	}
}
