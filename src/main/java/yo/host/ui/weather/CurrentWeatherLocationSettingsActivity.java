/*
 * Edits the current-weather provider and weather station for a single location, taken from the
 * "extra_location_id" extra or the default location when that extra is absent. Each provider pick
 * in the list is stored at once through persistProvider. A station returned by the picker (request
 * code 1) goes through handleStationResult, which asks for confirmation on private stations, and
 * then applyStation. On back after a user change, the choice is stored again with true instead of
 * false, Foreca may first be offered as forecast provider, and the activity finishes with
 * RESULT_OK; otherwise back behaves normally.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import core.app.ui.BaseActivity;
import core.app.weather.model.provider.WeatherProviders;

import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.i18n.Translations;
import rs.lib.mp.json.JsonUtil;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.android.view.PropertyView;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.StationInfo;

public class CurrentWeatherLocationSettingsActivity extends BaseActivity {
	private PropertyView stationProperty;
	private ProviderListController providerList;
	private WeatherSettingsController weatherStore;
	/**
	 * Runs on every selection change of the provider list; an empty id is passed on as null, so
	 * the store gets null rather than an empty string.
	 */
	private EventListener providerChangedListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			String id = CurrentWeatherLocationSettingsActivity.this.providerList.getSelectedProvider();
			id = "".equals(id) ? null : id;
			CurrentWeatherLocationSettingsActivity.this.persistProvider(id);
		}
	};
	/**
	 * Starts true; cancelling the forecast dialog sets it false, so later back presses skip that
	 * question and save directly.
	 */
	private boolean askForecast = true;

	public CurrentWeatherLocationSettingsActivity() {
		super(Host.geti().initTask);
	}

	private void handleStationResult(int resultCode, Intent data) {
		// A cancelled pick leaves the settings as they were.
		if (RESULT_OK != resultCode) return;
		String providerId = data.getStringExtra("extraProviderId");
		String stationId = data.getStringExtra("extraStationId");
		String json = data.getStringExtra("extraStationJson");
		JsonObject stationJson = null;
		StationInfo station = null;
		if (json != null) {
			stationJson = JsonUtil.parse(json);
			station = StationInfo.fromJson(stationJson);
		}

		// A station whose JSON "type" is "pws" is a private station and needs the user's
		// confirmation before it is applied.
		String type = JsonUtil.getString(stationJson, "type");
		boolean needsConfirmation = StringUtil.equal(type, "pws");

		if (needsConfirmation) {
			// The prefixed id only feeds the check below; applyStation receives the provider id
			// and the parsed station, not stationId.
			stationId = "pws:" + stationId;
		}

		if (stationId != null && needsConfirmation) {
			String title = Translations.get("Warning").toUpperCase();
			String message = Translations.format("Private Weather Stations may not be reliable.") + "\n\n" +
							 Translations.format("Do you really want to receive the weather from \"{0}\"?", station.getName() + " " + station.getId());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(title);
			final String confirmedProviderId = providerId;
			final StationInfo confirmedStation = station;
			// Only OK applies the station; Cancel leaves the settings unchanged because this
			// method has already returned.
			builder.setPositiveButton("OK", (dialog, which) -> CurrentWeatherLocationSettingsActivity.this.applyStation(confirmedProviderId, confirmedStation));
			builder.setNegativeButton(Translations.get("Cancel"), (dialog, which) -> dialog.cancel());
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		applyStation(providerId, station);
	}

	/**
	 * Passes null as the list's selected provider before storing the station; doCreate follows the
	 * same rule by not selecting a provider when a station exists.
	 */
	private void applyStation(String providerId, StationInfo station) {
		this.providerList.setSelectedProvider(null);
		this.weatherStore.setStation(providerId, station, true);
		this.refreshStationSummary();
	}

	/**
	 * True only when the prompt is still enabled, the chosen current provider is "foreca" or
	 * "foreca-nowcasting", and the location's forecast provider is not already "foreca". Example:
	 * current "foreca-nowcasting" with a null forecast provider gives true; with forecast "foreca"
	 * it gives false.
	 */
	private boolean shouldAskForecast() {
		String current = this.currentProviderId();
		if (!this.askForecast) return false;
		return ("foreca".equals(current) || "foreca-nowcasting".equals(current)) && !"foreca".equals(this.weatherStore.getLocationProviderId("forecast"));
	}

	/**
	 * Both Yes and No end in saveAndFinish; Yes first sets the location's forecast provider to
	 * "foreca". Cancelling the dialog neither saves nor finishes and only turns the prompt off.
	 */
	private void showForecastDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Translations.format("Receive Weather Forecast from \"{0}\" as well?", WeatherProviders.getProviderName("foreca")));
		builder.setPositiveButton(Translations.get("Yes"), (dialog, which) -> {
			CurrentWeatherLocationSettingsActivity.this.weatherStore.setForecastProviderId("foreca", true);
			CurrentWeatherLocationSettingsActivity.this.saveAndFinish();
		});
		builder.setNegativeButton(Translations.get("No"), (dialog, which) -> CurrentWeatherLocationSettingsActivity.this.saveAndFinish());
		builder.setOnCancelListener(dialog -> CurrentWeatherLocationSettingsActivity.this.askForecast = false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void refreshStationSummary() {
		this.stationProperty.setTitle(Translations.get("Weather station"));
		this.stationProperty.setSummary(this.weatherStore.getStationSummary());
	}

	/**
	 * Stores the list's current choice with true as the second argument, unlike persistProvider's
	 * false, then returns an empty Intent.
	 */
	private void saveAndFinish() {
		String selectedProviderId = this.currentProviderId();
		this.weatherStore.setCurrentProviderId(selectedProviderId, true);
		Intent data = new Intent();
		// RESULT_OK tells the caller that settings were saved.
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	/**
	 * Maps the list's empty id to null; any other id passes through unchanged.
	 */
	private String currentProviderId() {
		String id = this.providerList.getSelectedProvider();
		return "".equals(id) ? null : id;
	}

	private void persistProvider(String id) {
		this.weatherStore.setCurrentProviderId(id, false);
		this.refreshStationSummary();
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.current_weather_settings_activity);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> CurrentWeatherLocationSettingsActivity.this.onBackPressed());
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = this.getIntent();
		String locationExtra = intent.getStringExtra("extra_location_id");
		// Binds the store to the extra's location id, or to the default location when the extra is
		// missing, before the location getters below are called.
		this.weatherStore = new WeatherSettingsController();
		if (locationExtra == null) {
			this.weatherStore.selectDefaultLocation();
		} else {
			this.weatherStore.initLocation(locationExtra);
		}

		LocationInfo location = this.weatherStore.getLocationInfo();
		LocationInfo info = this.weatherStore.getCurrentLocation();
		this.setTitle(Translations.get("Current weather") + " - " + info.getName());
		this.stationProperty = this.findViewById(R.id.station_property);
		this.refreshStationSummary();
		this.stationProperty.setOnClickListener(v -> CurrentWeatherLocationSettingsActivity.this.weatherStore.openStationPicker(CurrentWeatherLocationSettingsActivity.this, 1));
		this.providerList = new ProviderListController(this);
		this.providerList.setLocation(location);
		this.providerList.setInitialProvider(this.weatherStore.getInitialProviderId("current"));
		// A missing current provider id becomes "", so the list receives an empty id rather than
		// null.
		String current = info.getProviderId("current");
		current = current != null ? current : "";
		// When a station is set, the list starts with no provider selected, which matches what
		// applyStation does.
		if (info.getStationInfo() == null) {
			this.providerList.setSelectedProvider(current);
		}

		this.providerList.setUp();
		this.providerList.selectionEvent.add(this.providerChangedListener);
	}

	@Override
	protected void doDestroy() {
		this.providerList.dispose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!this.isReady()) return;
		// Request code 1 is the station picker opened from the station row; other codes go to the
		// base class.
		if (requestCode == 1) {
			this.handleStationResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Without a user change nothing is saved and no result is set.
		if (this.providerList.hasUserChanged()) {
			if (this.shouldAskForecast()) {
				this.showForecastDialog();
				return;
			}

			this.saveAndFinish();
			return;
		}

		super.onBackPressed();
	}
}
