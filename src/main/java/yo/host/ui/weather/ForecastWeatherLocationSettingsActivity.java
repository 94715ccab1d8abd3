/*
 * Edits the forecast provider for one location, taken from "extra_location_id" or the default
 * location. Each pick in the ProviderListHelper list is stored at once with
 * setForecastProviderId(id, false). On back after a user change the final choice is stored again
 * with true and RESULT_OK is returned; otherwise back behaves normally and no result is set.
 */
package yo.host.ui.weather;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import core.app.ui.BaseActivity;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.i18n.Translations;

import yo.app.R;
import yo.host.Host;
import yo.lib.mp.model.location.LocationInfo;

public class ForecastWeatherLocationSettingsActivity extends BaseActivity {
	private WeatherSettingsController weatherStore;
	private ProviderListHelper providerList;
	/**
	 * The helper reports the Default row as "", which is turned into null before storing.
	 */
	private EventListener providerChangedListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			String id = ForecastWeatherLocationSettingsActivity.this.providerList.getSelectedProvider();
			id = "".equals(id) ? null : id;
			ForecastWeatherLocationSettingsActivity.this.persistProvider(id);
		}
	};

	public ForecastWeatherLocationSettingsActivity() {
		super(Host.geti().initTask);
	}

	private void persistProvider(String id) {
		this.weatherStore.setForecastProviderId(id, false);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.forecast_weather_location_settings_activity);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> ForecastWeatherLocationSettingsActivity.this.onBackPressed());
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = this.getIntent();
		String locationExtra = intent.getStringExtra("extra_location_id");
		this.weatherStore = new WeatherSettingsController();
		if (locationExtra == null) {
			this.weatherStore.selectDefaultLocation();
		} else {
			this.weatherStore.initLocation(locationExtra);
		}

		LocationInfo location = this.weatherStore.getLocationInfo();
		this.setTitle(Translations.get("Weather forecast") + " - " + location.getName());
		this.providerList = new ProviderListHelper(this);
		this.providerList.setLocation(location);
		this.providerList.setInitialProvider(this.weatherStore.getInitialProviderId("forecast"));
		// A null forecast provider becomes "" inside the helper and so selects the Default row at
		// index 0.
		this.providerList.setSelectedProvider(this.weatherStore.getLocationProviderId("forecast"));
		this.providerList.setUp();
		// dispose later removes every listener on the helper's selectionEvent, including this one.
		this.providerList.selectionEvent.add(this.providerChangedListener);
	}

	@Override
	protected void doDestroy() {
		this.providerList.dispose();
	}

	@Override
	public void onBackPressed() {
		boolean changed = this.providerList.hasUserChanged();
		Intent data = new Intent();
		if (changed) {
			String id = this.providerList.getSelectedProvider();
			id = "".equals(id) ? null : id;
			// Stored with true here, while each pick before was stored with false.
			this.weatherStore.setForecastProviderId(id, true);
			// RESULT_OK is set only when the user changed the selection.
			this.setResult(RESULT_OK, data);
			this.finish();
		} else {
			super.onBackPressed();
		}
	}
}
