/*
 * Edits the app-wide current-weather provider and station, shown for the default location. Unlike
 * the per-location screen, provider picks are not stored as they happen but only when leaving with
 * a changed selection. On back, a Foreca choice may first trigger the forecast offer;
 * resolveCurrentSelection then checks whether the location has its own current provider and, if
 * so, showUseDialog asks whether to clear that override, otherwise the global provider is saved
 * directly. Station picks come back with request code 1 and are stored immediately through
 * applyStation, with private stations confirmed first.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import core.app.ui.BaseActivity;
import core.app.weather.model.provider.WeatherProviders;

import rs.lib.mp.i18n.Translations;
import rs.lib.mp.json.JsonUtil;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.android.view.PropertyView;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.StationInfo;

public class CurrentWeatherSettingsActivity extends BaseActivity {
	private WeatherSettingsController weatherStore;
	private ProviderListController providerList;
	private PropertyView stationProperty;
	/**
	 * Set when the user accepts Foreca for forecasts, so that saveSelection(true) also clears the
	 * location's forecast override.
	 */
	private boolean forecastRequested;
	/**
	 * Read by shouldAskForecast; cancelling the forecast dialog sets it true again, which keeps
	 * the question for the next back press.
	 */
	private boolean askForecast = true;

	public CurrentWeatherSettingsActivity() {
		super(Host.geti().initTask);
	}

	private void handleStationResult(int resultCode, Intent data) {
		if (RESULT_OK != resultCode) return;
		String providerId = data.getStringExtra("extraProviderId");
		String stationId = data.getStringExtra("extraStationId");
		String json = data.getStringExtra("extraStationJson");
		StationInfo station = null;
		// Confirmation is needed only for stations whose JSON has type "pws"; without the JSON
		// extra the station stays null and is applied directly.
		boolean needsConfirmation = false;
		if (json != null) {
			kotlinx.serialization.json.JsonObject stationJson = JsonUtil.parse(json);
			station = StationInfo.fromJson(stationJson);
			String type = JsonUtil.getString(stationJson, "type");
			boolean isPws = StringUtil.equal(type, "pws");
			if (isPws) {
				needsConfirmation = true;
				// The prefixed id only feeds the check below; it is not passed to applyStation.
				stationId = "pws:" + stationId;
			}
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
			builder.setPositiveButton("OK", (dialog, which) -> applyStation(confirmedProviderId, confirmedStation));
			builder.setNegativeButton(Translations.get("Cancel"), (dialog, which) -> dialog.cancel());
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		applyStation(providerId, station);
	}

	/**
	 * Names the chosen provider for the dialog text; the Default row (null id) shows the name of
	 * the default current provider instead.
	 */
	private String currentProviderLabel() {
		String current = currentProviderId();
		if (current == null)
			current = WeatherProviders.getDefaultProviderId("current");
		return WeatherProviders.getProviderName(current);
	}

	/**
	 * Unlike the per-location screen, the provider list selection is left as is and false is
	 * passed to setStation.
	 */
	private void applyStation(String providerId, StationInfo station) {
		this.weatherStore.setStation(providerId, station, false);
		this.refreshStationSummary();
	}

	private boolean shouldAskForecast() {
		String current = currentProviderId();
		if (!askForecast) return false;
		// Compares with the app-wide forecast provider, not the location's. Example: current
		// "foreca" with any other global forecast provider gives true.
		return ("foreca".equals(current) || "foreca-nowcasting".equals(current)) && !"foreca".equals(WeatherProviders.getSelectedProviderId("forecast"));
	}

	/**
	 * Yes clears the location's own current provider, and its forecast provider if Foreca was
	 * accepted, before saving the global choice; No keeps those overrides and only saves the
	 * global choice. Both buttons finish the activity; dismissing without a button does neither.
	 */
	private void showUseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Translations.format("Do you want to use \"{0}\" for \"{1}\"?", currentProviderLabel(), this.weatherStore.getCurrentLocation().getName()));
		builder.setPositiveButton(Translations.get("Yes"), (dialog, which) -> {
			saveSelection(true);
			finish();
		});
		builder.setNegativeButton(Translations.get("No"), (dialog, which) -> {
			saveSelection(false);
			finish();
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showForecastDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Translations.format("Receive Weather Forecast from \"{0}\" as well?", WeatherProviders.getProviderName("foreca")));
		// Yes writes "foreca" as the forecast provider right away, before the current provider is
		// resolved, and flags it for saveSelection.
		builder.setPositiveButton(Translations.get("Yes"), (dialog, which) -> {
			forecastRequested = true;
			weatherStore.setProviderId("foreca", "forecast");
			// finish runs only when resolveCurrentSelection saved directly; when it opened the use
			// dialog, that dialog finishes the activity instead.
			if (resolveCurrentSelection()) {
				finish();
			}
		});
		builder.setNegativeButton(Translations.get("No"), (dialog, which) -> {
			if (resolveCurrentSelection()) {
				finish();
			}
		});
		builder.setOnCancelListener(dialog -> askForecast = true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void refreshStationSummary() {
		this.stationProperty.setTitle(Translations.get("Weather station"));
		this.stationProperty.setSummary(this.weatherStore.getStationSummary());
	}

	/**
	 * With setToCurrent the location-level overrides are cleared first; the global "current"
	 * provider is then set in every case, null standing for the Default row.
	 */
	private void saveSelection(boolean setToCurrent) {
		String selectedProviderId = currentProviderId();
		if (setToCurrent) {
			this.weatherStore.clearLocationProviderId("current");
			if (forecastRequested) {
				this.weatherStore.clearLocationProviderId("forecast");
			}
		}
		weatherStore.setProviderId(selectedProviderId, "current");
	}

	/**
	 * Returns false after opening showUseDialog when the location has its own current provider;
	 * otherwise saves the global choice and returns true so the caller can close the screen.
	 */
	private boolean resolveCurrentSelection() {
		boolean hasCurrent = this.weatherStore.getLocationProviderId("current") != null;
		if (hasCurrent) {
			this.showUseDialog();
			return false;
		}
		this.saveSelection(false);
		return true;
	}

	private String currentProviderId() {
		String id = this.providerList.getSelectedProvider();
		return "".equals(id) ? null : id;
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.current_weather_settings_activity);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> CurrentWeatherSettingsActivity.this.onBackPressed());
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle(Translations.get("Current weather"));
		this.weatherStore = new WeatherSettingsController();
		this.weatherStore.selectDefaultLocation();
		this.stationProperty = this.findViewById(R.id.station_property);
		// The station section is shown unless the caller passes "allow_station_settings" as false;
		// the extra defaults to true.
		boolean stationVisible = getIntent().getBooleanExtra("allow_station_settings", true);
		this.findViewById(R.id.station_section).setVisibility(stationVisible ? View.VISIBLE : View.GONE);
		this.refreshStationSummary();
		this.stationProperty.setOnClickListener(v -> CurrentWeatherSettingsActivity.this.weatherStore.openStationPicker(CurrentWeatherSettingsActivity.this, 1));
		LocationInfo location = this.weatherStore.getLocationInfo();
		LocationManager locations = Host.geti().getModel().getLocations();
		this.providerList = new ProviderListController(this);
		this.providerList.setLocation(location);
		// The list's initial provider comes from resolving the location's "current" provider,
		// while the selected one is the app-wide setting.
		this.providerList.setInitialProvider(locations.resolveProviderId(location.getId(), "current"));
		this.providerList.setSelectedProvider(WeatherProviders.getSelectedProviderId("current"));
		this.providerList.setUp();
	}

	@Override
	protected void doDestroy() {
		this.providerList.dispose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!this.isReady()) return;
		if (requestCode == 1) {
			this.handleStationResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Without a user change nothing is saved. Example: a change with no location override
		// saves through resolveCurrentSelection and then closes via super.onBackPressed.
		if (this.providerList.hasUserChanged()) {
			if (this.shouldAskForecast()) {
				this.showForecastDialog();
				return;
			}
			if (!this.resolveCurrentSelection()) return;
		}
		super.onBackPressed();
	}
}
