/*
 * Wraps one location, chosen by initLocation, for the weather settings screens. It reads and
 * writes each weather type's provider id and the station on the resolved currentLocation, builds
 * display labels from them, and opens the station picker. baseLocation is the location's city,
 * which supplies coordinates and the id handed to the picker. Most methods dereference
 * currentLocation, so initLocation or selectDefaultLocation must run first.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import rs.lib.mp.Logger;

import shared.lib.model.core.weather.WeatherManager;

import rs.lib.mp.DebugUtil;
import rs.lib.mp.CrashReporter;
import rs.lib.mp.astro.SunMoonCalculator;
import rs.lib.mp.i18n.Translations;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.StringUtil;

import yo.host.Host;
import yo.host.ui.location.properties.StationListActivity;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.StationInfo;
import yo.lib.mp.model.location.geo.GeoLocationInfo;

/**
 * Edits provider and station choices on the current location. Changes stay pending on the Location
 * until applied. The location manager is committed only by applyChanges, or by
 * setCurrentProviderId or setForecastProviderId with apply set.
 */
public class WeatherSettingsController {
    private String locationId;
    private String currentLocationId;
    private LocationManager locations;
    private LocationInfo baseLocation;
    private LocationInfo currentLocation;
    private SunMoonCalculator dayNightCalculator;

    public WeatherSettingsController() {
        this.locations = Host.geti().getModel().getLocations();
    }

    /**
     * A null id means the location follows the default provider.
     */
    private String providerTitle(String id) {
        return id == null ? Translations.get("Default") : WeatherManager.getProviderName(id);
    }

    /**
     * The location must be applied before the manager is invalidated and committed; the setters
     * use the same order when apply is set.
     */
    public void applyChanges() {
        this.getCurrentLocation().apply();
        this.locations.invalidate();
        this.locations.commit();
    }

    public LocationInfo getCurrentLocation() {
        return this.currentLocation;
    }

    /**
     * Returns "Default" when there is no location or no station; otherwise the station name, with
     * its id in bold in front when it has one.
     */
    public CharSequence getStationSummary() {
        LocationInfo location = this.getCurrentLocation();
        StationInfo st = null;
        if (location != null) {
            st = location.getStationInfo();
        }

        if (st == null) {
            return Translations.get("Default");
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(st.getName());
            String stationId = st.getId();
            if (stationId != null) {
                sb.insert(0, stationId + " ");
                // The bold span covers only the station id just put in front of the name. For
                // example, id "A1" and name "Park" give "A1 Park" with "A1" bold.
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, stationId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return sb;
        }
    }

    /**
     * With no station, this falls back to the label of the location's own current provider, or of
     * the resolved default when it has none. With a station, the result reads like "Weather
     * station: A1 Park".
     */
    public CharSequence getCurrentStationLabel() {
        LocationInfo loc = this.currentLocation;
        StationInfo st = null;
        if (loc != null) {
            st = loc.getStationInfo();
        }

        if (st == null) {
            String pid = this.getProvider("current");
            return WeatherManager.getProviderLabel("current", pid == null ? WeatherManager.resolveDefaultProviderId("current") : pid);
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(st.getName());
            String stationId = st.getId();
            if (stationId != null) {
                sb.insert(0, stationId + " ");
                sb.setSpan(new StyleSpan(Typeface.BOLD), 0, stationId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            sb.insert(0, Translations.get("Weather station") + ": ");
            return sb;
        }
    }

    public String getLocationProviderId(String type) {
        // Reads the stored property named, for example, "currentProviderId" for the id as given.
        // Unlike getProvider, it ignores unapplied edits on currentLocation.
        return this.locations.findProperty(this.locationId, type + "ProviderId");
    }

    public CharSequence getForecastLabel() {
        String pid = this.getProvider("forecast");
        return WeatherManager.getProviderLabel("forecast", pid == null ? WeatherManager.resolveDefaultProviderId("forecast") : pid);
    }

    public LocationInfo getLocationInfo() {
        return this.baseLocation;
    }

    /**
     * Includes unapplied edits; null means the default.
     */
    public String getProvider(String type) {
        return this.getCurrentLocation().getProviderId(type);
    }

    /**
     * Returns "Default" when neither provider is set. Otherwise it joins two parts: the station
     * label, or the current provider title, and then " / " with the forecast title. For example, a
     * null current provider and forecast "x" give "Default / " followed by x's name. toString
     * returns plain text, so the bold station id is lost.
     */
    public CharSequence getProviderSummary() {
        LocationInfo location = this.getCurrentLocation();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String currentProviderId = location.getProviderId("current");
        String forecastProviderId = location.getProviderId("forecast");
        if (currentProviderId == null && forecastProviderId == null) {
            sb.append(Translations.get("Default"));
        } else {
            StationInfo st = location.getStationInfo();
            if (currentProviderId != null && location.getStationInfo() != null) {
                sb.append(st.getName());
                String stationId = st.getId();
                if (stationId != null) {
                    sb.insert(0, stationId + " ");
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, stationId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                sb.insert(0, Translations.get("Weather station") + ": ");
            } else {
                String currentProviderName = this.providerTitle(currentProviderId);
                // Reaching the else branch needs a set id whose provider name is null; the crash
                // report carries that id.
                if (currentProviderName != null) {
                    sb.append(currentProviderName);
                } else {
                    CrashReporter.setParam("currentProviderId", currentProviderId);
                    CrashReporter.report(new IllegalStateException("providerName is null"));
                    return "";
                }
            }

            sb.append(" / ");
            String forecastProviderName = this.providerTitle(forecastProviderId);
            sb.append(forecastProviderName);
        }

        return sb.toString();
    }

    /**
     * Re-targets the controller to the location the manager has selected.
     */
    public void selectDefaultLocation() {
        this.initLocation(this.locations.getSelectedId());
    }

    /** The provider that serves the location for the type: its own choice, else the app's. */
    public String getInitialProviderId(String type) {
        return this.locations.resolveProviderId(this.locationId, type);
    }

    /**
     * Also resolves the city for baseLocation and the location for currentLocation, so all four
     * fields refer to the same choice.
     */
    public void initLocation(String id) {
        this.locationId = id;
        this.currentLocationId = this.locations.resolveLocationId(id);
        this.baseLocation = LocationInfoCollection.get(this.locations.resolveCityId(id));
        this.currentLocation = LocationInfoCollection.get(this.currentLocationId);
    }

    // Night means the sun is below the horizon at the given time.
    public boolean isNight(long time, LocationInfo location) {
        SunMoonCalculator dayNightCalculator = this.getDayNightCalculator();
        dayNightCalculator.setTime(time);
        return dayNightCalculator.getSunPosition(location.getEarthPosition()).elevation < 0.0D;
    }

    /**
     * Without apply, only the pending values on the location change.
     */
    public void setCurrentProviderId(String providerId, boolean apply) {
        Logger.debug("WeatherSettingsController", "onCurrentProviderSelected: %s, apply=%b", providerId, apply);
        LocationInfo location = this.getCurrentLocation();
        location.setProviderId("current", providerId);
        // A station belongs to the provider it was picked with, so choosing a new current provider
        // drops it. setStation sets both together.
        location.setStationInfo(null);
        if (apply) {
            location.apply();
        }

        if (apply) {
            this.locations.invalidate();
            this.locations.commit();
        }

    }

    public void setForecastProviderId(String providerId, boolean apply) {
        Logger.debug("WeatherSettingsController", "onForecastProviderSelected: %s, apply=%b", providerId, apply);
        // An empty string is logged with a stack trace and then treated as null, meaning the
        // default provider.
        if ("".equals(providerId)) {
            Logger.error("WeatherSettingsController.onForecastProviderSelected(), providerId is empty string", "stack...\n" + DebugUtil.stackTrace());
            providerId = null;
        }

        LocationInfo location = this.getCurrentLocation();
        location.setProviderId("forecast", providerId);
        if (apply) {
            location.apply();
        }

        if (apply) {
            this.locations.invalidate();
            this.locations.commit();
        }

    }

    /**
     * Changes the app-wide default provider for the request type, not this location's choice.
     */
    public void setProviderId(String providerId, String requestId) {
        Logger.debug("WeatherSettingsController", "onGlobalProviderSelected: %s, requestId=%s", providerId, requestId);
        WeatherManager.setDefaultProviderId(requestId, providerId);
    }

    /**
     * With apply set, the location is applied, but the manager is not invalidated or committed
     * here; applyChanges does that.
     */
    public void setStation(String providerId, StationInfo st, boolean apply) {
        Logger.debug("WeatherSettingsController", "onStationSelected: providerId=%s, st=%s, apply=%b", providerId, st, apply);
        this.currentLocation.setProviderId("current", providerId);
        this.currentLocation.setStationInfo(st);
        if (apply) {
            this.currentLocation.apply();
        }

    }

    /**
     * Throws if no location has been initialised. When geo location is enabled and the id is
     * "#home", the coordinates come from the geo location; otherwise they come from the city. The
     * night flag is computed for the current time at the city.
     */
    public void openStationPicker(Activity activity, int requestCode) {
        if (this.currentLocationId == null) {
            throw new RuntimeException("locationId missing");
        } else {
            Intent intent = new Intent();
            double latitude;
            double longitude;
            if (this.locations.isGeoLocationEnabled() && StringUtil.equal(this.locationId, "#home")) {
                GeoLocationInfo place = this.locations.getGeoLocationInfo();
                latitude = place.getLatitude();
                longitude = place.getLongitude();
            } else {
                latitude = this.baseLocation.getEarthPosition().getLatitude();
                longitude = this.baseLocation.getEarthPosition().getLongitude();
            }

            intent.putExtra("extraLatitudeId", latitude);
            intent.putExtra("extraLongitudeId", longitude);
            intent.putExtra("extraLocationId", this.baseLocation.getId());
            intent.putExtra("extraIsNight", this.isNight(TimeUtil.now(), this.baseLocation));
            intent.setClass(activity, StationListActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public SunMoonCalculator getDayNightCalculator() {
        if (this.dayNightCalculator == null) {
            this.dayNightCalculator = new SunMoonCalculator();
        }

        return this.dayNightCalculator;
    }

    /**
     * Returns the type to the default. For current weather the station is cleared too, as in
     * setCurrentProviderId.
     */
    public void clearLocationProviderId(String type) {
        // Only pending values change; nothing is applied or committed.
        this.getCurrentLocation().setProviderId(type, null);
        if ("current".equals(type)) {
            this.getCurrentLocation().setStationInfo(null);
        }

    }
}
