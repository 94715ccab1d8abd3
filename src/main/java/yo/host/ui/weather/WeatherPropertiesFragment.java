/*
 * Shows two property rows for the location named in the arguments: current weather and weather
 * forecast. Each row's value is the location's own provider choice, and its summary is the name of
 * the provider that actually serves it. Tapping a row opens the matching settings activity under
 * request code 1 or 2. A RESULT_OK reply makes this fragment's WeatherSettingsController apply and
 * commit the pending location changes, then refreshes that row.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kit.base.property.PropertyItem;

import shared.lib.model.core.weather.WeatherManager;
import shared.lib.ui.BaseFragment;

import rs.lib.mp.i18n.Translations;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.location.properties.PropertyListAdapter;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationInfoCollection;

public class WeatherPropertiesFragment extends BaseFragment {
    private String locationId;
    private String resolvedLocationId;
    private LocationInfo location;
    private LocationManager locations;
    private PropertyListAdapter adapter;
    private List<PropertyItem> items;
    private ListView weatherList;
    private WeatherSettingsController controller;

    /**
     * The row is identified by the PropertyItem in the view's tag, not by position. Ids other than
     * the two known ones do nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String itemId = ((PropertyItem) view.getTag()).id;
            boolean isCurrent = StringUtil.equal(itemId, "current");
            boolean isForecast = StringUtil.equal(itemId, "forecast");
            if (isCurrent) {
                Intent intent = new Intent(getActivity(), CurrentWeatherLocationSettingsActivity.class);
                intent.putExtra("extra_location_id", locationId);
                // The request codes pair with handleActivityResult: 1 goes to
                // onCurrentSettingsResult, 2 to onForecastSettingsResult.
                startActivityForResult(intent, 1);
            } else if (isForecast) {
                Intent intent = new Intent(getActivity(), ForecastWeatherLocationSettingsActivity.class);
                intent.putExtra("extra_location_id", locationId);
                startActivityForResult(intent, 2);
            }
        }
    };


    public WeatherPropertiesFragment() {
        setLogTag("WeatherPropertiesFragment");
    }

    /**
     * Results for any other request code are ignored.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                onCurrentSettingsResult(resultCode, data);
                break;
            case 2:
                onForecastSettingsResult(resultCode, data);
                break;
        }
    }

    /**
     * Expects an arguments bundle carrying extra_location_id. The controller is initialised before
     * the rows are refreshed, because the refresh methods read from it.
     */
    private void initViews(ViewGroup content) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        Bundle bundle = this.getArguments();
        this.locations = Host.geti().getModel().getLocations();
        this.locationId = bundle.getString("extra_location_id");
        this.controller = new WeatherSettingsController();
        this.controller.initLocation(locationId);
        // The resolved id is used to look up the LocationInfo and for putLocationId. The id as
        // given still goes to the settings activities and to provider resolution.
        this.resolvedLocationId = this.locations.resolveLocationId(this.locationId);
        this.location = LocationInfoCollection.get(this.resolvedLocationId);
        boolean showLocationName = bundle.getBoolean("arg_show_location_name");
        TextView locationNameTextView = content.findViewById(R.id.location_name);
        locationNameTextView.setText(this.location.getName());
        locationNameTextView.setVisibility(showLocationName ? View.VISIBLE : View.GONE);
        this.weatherList = content.findViewById(R.id.weatherList);
        List<PropertyItem> items = new ArrayList<>();
        this.items = items;
        // The order matters: refreshCurrentItem reads index 0 and refreshForecastItem reads index
        // 1. The adapter is still null here, so these first refreshes skip notifyDataSetChanged.
        PropertyItem currentWeatherItem = new PropertyItem("current", Translations.get("Current weather"));
        items.add(currentWeatherItem);
        this.refreshCurrentItem();
        PropertyItem forecastWeatherItem = new PropertyItem("forecast", Translations.get("Weather forecast"));
        items.add(forecastWeatherItem);
        this.refreshForecastItem();
        adapter = new PropertyListAdapter(activity, R.layout.property_view_item, items);
        this.weatherList.setAdapter(this.adapter);
        this.weatherList.setOnItemClickListener(this.onItemClickListener);
    }

    /**
     * A cancelled or other result leaves any pending location edits unapplied.
     */
    private void onCurrentSettingsResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        this.controller.applyChanges();
        this.refreshCurrentItem();
    }

    private void onForecastSettingsResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        this.controller.applyChanges();
        this.refreshForecastItem();
    }

    private void refreshCurrentItem() {
        PropertyItem item = this.items.get(0);
        String provider = this.controller.getProvider("current");
        // A null provider means the location follows the default, shown as an empty value. The
        // summary still names the provider that resolves, which may be the default one.
        item.value = provider == null ? "" : provider;
        item.summary = WeatherManager.getProviderName(this.locations.resolveProviderId(this.locationId, "current"));
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    private void refreshForecastItem() {
        PropertyItem item = this.items.get(1);
        String provider = this.controller.getProvider("forecast");
        item.value = provider == null ? "" : provider;
        item.summary = WeatherManager.getProviderName(this.locations.resolveProviderId(this.locationId, "forecast"));
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.weather_properties_layout, container, false);
        this.initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the resolved location id, not the id the fragment was opened with.
     */
    public void putLocationId(Intent toIntent) {
        toIntent.putExtra("extra_location_id", this.resolvedLocationId);
    }
}
