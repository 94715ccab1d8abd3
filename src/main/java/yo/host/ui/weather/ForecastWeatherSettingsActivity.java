/*
 * Edits the app-wide forecast provider, shown for the default location through ProviderListHelper.
 * Nothing is stored while picking. On back after a user change, if the default location has its
 * own forecast provider, showUseDialog asks whether to clear it before saving the global choice;
 * otherwise the global choice is saved and the screen closes.
 */
package yo.host.ui.weather;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import core.app.ui.BaseActivity;
import core.app.weather.model.provider.WeatherProviders;

import rs.lib.mp.i18n.Translations;

import yo.app.R;
import yo.host.Host;
import yo.lib.mp.model.location.LocationInfo;

public class ForecastWeatherSettingsActivity extends BaseActivity {
	private WeatherSettingsController weatherStore;
	private ProviderListHelper providerList;

	public ForecastWeatherSettingsActivity() {
		super(Host.geti().initTask);
	}

	/**
	 * With turnOn the location's forecast override is cleared first; the global forecast provider
	 * is then set in every case, null for the Default row.
	 */
	private void saveSelection(boolean turnOn) {
		String selectedProviderId = currentProviderId();
		if (turnOn) {
			this.weatherStore.clearLocationProviderId("forecast");
		}
		weatherStore.setProviderId(selectedProviderId, "forecast");
	}

	private String currentProviderId() {
		String id = this.providerList.getSelectedProvider();
		return "".equals(id) ? null : id;
	}

	/**
	 * The Default row maps to null, so the dialog names the default forecast provider instead.
	 */
	private String currentProviderLabel() {
		String current = currentProviderId();
		if (current == null)
			current = WeatherProviders.getDefaultProviderId("forecast");
		return WeatherProviders.getProviderName(current);
	}

	/**
	 * Both buttons save and finish; Yes additionally clears the location override. Dismissing
	 * saves nothing and leaves the screen open.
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

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.forecast_weather_settings_activity);
		Toolbar toolbar = this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> ForecastWeatherSettingsActivity.this.onBackPressed());
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle(Translations.get("Weather forecast"));
		this.weatherStore = new WeatherSettingsController();
		this.weatherStore.selectDefaultLocation();
		LocationInfo location = this.weatherStore.getLocationInfo();
		this.providerList = new ProviderListHelper(this);
		this.providerList.setLocation(location);
		this.providerList.setInitialProvider(WeatherProviders.getInitialProviderId("forecast"));
		this.providerList.setSelectedProvider(WeatherProviders.getSelectedProviderId("forecast"));
		this.providerList.setUp();
	}

	@Override
	protected void doDestroy() {
		this.providerList.dispose();
	}

	@Override
	public void onBackPressed() {
		boolean changed = this.providerList.hasUserChanged();
		if (changed) {
			// hasNoCurrent is true when the location has no forecast provider of its own; then the
			// choice is saved directly and super.onBackPressed closes the screen, while a non-null
			// override opens the dialog, which saves and finishes on its own.
			boolean hasNoCurrent = this.weatherStore.getLocationProviderId("forecast") == null;
			if (!hasNoCurrent) {
				this.showUseDialog();
				return;
			}
			this.saveSelection(false);
		}
		super.onBackPressed();
	}
}
