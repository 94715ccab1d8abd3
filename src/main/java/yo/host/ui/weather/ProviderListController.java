/*
 * Shows the current-weather providers as a radio list, each row with a temperature and icon
 * sampled for the set location. setUp builds two parallel lists: the ids, and the items the
 * adapter draws. It also creates the iconsByProvider map, which the adapter reads on every redraw,
 * and then starts requestProviderIcons. That method shows any valid cached record at once and runs
 * one WeatherLoadTask per provider in a parallel CompositeTask. Each finished task feeds
 * updateProviderIcon, which writes into the shared map. Clicks update the selected id and fire
 * selectionEvent, and dispose cancels any loads still running.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rs.lib.mp.Logger;
import common.lib.event.Signal;
import kit.base.view.list.ListViewUtil;

import shared.lib.model.core.weather.Weather;
import shared.lib.model.core.weather.WeatherFormat;
import shared.lib.model.core.weather.WeatherLoadTask;
import shared.lib.model.core.weather.WeatherManager;
import shared.lib.model.core.weather.WeatherRequest;
import shared.lib.model.core.weather.record.CurrentWeatherRecord;
import shared.lib.model.core.weather.record.WeatherCache;
import shared.lib.model.core.weather.record.WeatherRecord;

import rs.lib.mp.astro.SunMoonCalculator;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.i18n.Translations;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.ui.weather.ProviderItem;
import yo.lib.gl.ui.weather.WeatherIcon;
import yo.lib.gl.ui.weather.WeatherIconPicker;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationServerInfo;
import yo.widget.WeatherIconSets;

/**
 * Lists the current-weather providers, each with a live weather sample. Row 0 is the default entry
 * with the empty id, and indexes in providerIds and providerItems line up. Call setLocation and
 * the provider setters before setUp.
 */
public class ProviderListController {
    private final Activity activity;
    private boolean userSelected;
    private List<String> providerIds;
    private ListView listView;
    private ProviderListAdapter adapter;
    private String selectedProviderId;
    private WeatherIconPicker iconPicker;
    private List<ProviderItem> providerItems;
    private Map<String, ProviderListAdapter.ProviderWeather> iconsByProvider;
    private LocationInfo location;
    private String currentProviderId;
    private SunMoonCalculator dayNightCalculator;
    private boolean night;
    private CompositeTask loadingGroup;
    /**
     * Runs when the whole group finishes: it detaches itself and drops the loadingGroup reference,
     * so a later dispose has nothing to cancel.
     */
    private EventListener groupFinishListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            Logger.debug("ProviderListController", "onEvent: %s", e);
            if (ProviderListController.this.groupFinishListener != null && ProviderListController.this.loadingGroup != null) {
                ProviderListController.this.loadingGroup.onFinishSignal.remove(ProviderListController.this.groupFinishListener);
                ProviderListController.this.loadingGroup = null;
            }

        }
    };
    /**
     * Runs once per provider task and removes itself from that task. On success it reads the
     * record back from the current weather cache. On failure it passes null, so the row gets the
     * unsupported icon and no temperature. The requested provider id is null for the default row,
     * which routes the result to row 0.
     */
    private EventListener providerFinishListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            Logger.debug("ProviderListController", "onEvent: %s", e);
            WeatherLoadTask task = (WeatherLoadTask) ((TaskEvent) e).getTask();
            task.onFinishSignal.remove(this);
            WeatherRequest request = task.getRequest();
            WeatherCache currentWeatherCache = WeatherManager.getCurrentWeatherCache();
            WeatherRecord weather = null;
            if (task.isSuccess()) {
                weather = currentWeatherCache.getRecord(request, false);
            }

            ProviderListController.this.updateProviderIcon(request.getRequestedProviderId(), weather);
        }
    };
    /**
     * Fired only from onProviderClicked, so setSelectedProvider never fires it.
     */
    public Signal selectionEvent = new Signal();

    public ProviderListController(Activity activity) {
        this.iconPicker = new WeatherIconPicker();
        this.activity = activity;
    }

    /**
     * For the default empty id, the request asks for the city's resolved current provider but
     * leaves requestedProviderId null. For every other id, requestedProviderId is that id.
     * updateProviderIcon keys on requestedProviderId, so each result lands on its own row.
     * Requires setUp's lists and adapter, and a set location.
     */
    private void requestProviderIcons() {
        LocationManager locations = Host.geti().getModel().getLocations();
        this.loadingGroup = new CompositeTask();
        Iterator<String> iterator = this.providerIds.iterator();

        while (iterator.hasNext()) {
            String providerId = iterator.next();
            String cityId = locations.resolveCityId(this.location.getId());
            String requestedProviderId = null;
            if ("".equals(providerId)) {
                providerId = locations.resolveProviderId(cityId, "current");
            } else {
                requestedProviderId = providerId;
            }

            WeatherRequest request = new WeatherRequest(cityId, "current", providerId);
            request.setRequestedProviderId(requestedProviderId);
            WeatherCache currentWeatherCache = WeatherManager.getCurrentWeatherCache();
            // A valid cached record fills the row before its load starts, so a cached sample shows
            // while the task runs.
            WeatherRecord weather = currentWeatherCache.getRecord(request, false);
            if (weather != null && weather.isValid()) {
                this.updateProviderIcon(request.getRequestedProviderId(), weather);
            }

            request.manual = true;
            request.tag = "currentProviders";
            Task task = new WeatherLoadTask(request);
            task.onFinishSignal.add(this.providerFinishListener);
            // Tasks are added in parallel mode, so one slow provider does not hold back the other
            // rows.
            this.loadingGroup.add(task, true, "parallel");
        }

        this.loadingGroup.onFinishSignal.add(this.groupFinishListener);
        this.loadingGroup.start();
    }

    private String getCurrentProviderId() {
        return this.currentProviderId;
    }

    private void onProviderClicked(int position) {
        // Marks the choice as made by the user, unlike setSelectedProvider. Listeners get no payload
        // and read getSelectedProvider.
        String providerId = ((ProviderItem) this.adapter.getItem(position)).id;
        this.userSelected = true;
        this.selectedProviderId = providerId;
        this.updateSelection();
        this.selectionEvent.dispatch(null);
    }

    /**
     * Maps the provider id to a row, for example null to "" and then index 0. It starts the row's
     * sample as the unsupported icon of the current icon set with no temperature. Only a loaded
     * record replaces these with a formatted temperature and a day or night icon.
     */
    private void updateProviderIcon(String providerId, WeatherRecord weather) {
        // the default entry is listed under the empty id
        String listId = providerId;
        if (listId == null) {
            listId = "";
        }

        int index = this.providerIds.indexOf(listId);
        // An id missing from the list falls back to the default row instead of failing on get(-1).
        if (index == -1) {
            index = 0;
        }

        ProviderItem item = this.providerItems.get(index);
        ProviderListAdapter.ProviderWeather pw = new ProviderListAdapter.ProviderWeather();
        int iconSetId = WeatherIconSets.instance.getIconSetId(null);
        pw.temperatureText = null;
        // Icon resource ids are the icon set id plus an icon offset; both branches add the same
        // set id.
        pw.iconResId = WeatherIcon.UNSUPPORTED + iconSetId;
        if (weather != null && weather.loaded) {
            // The cast relies on the current weather cache holding CurrentWeatherRecord entries.
            CurrentWeatherRecord current = (CurrentWeatherRecord) weather;
            Weather cw = current.weather;
            pw.temperatureText = WeatherFormat.formatTemperature(cw, false, false);
            pw.iconResId = iconSetId + this.iconPicker.pickForDayTime(cw, this.night);
            // For the default row, the summary names the city's server default provider.
            if (providerId == null) {
                LocationInfo city = LocationInfoCollection.getOrNull(weather.getLocationId());
                if (city != null) {
                    LocationServerInfo serverInfo = city.getServerInfo();
                    if (serverInfo.getDefaultProviderId("current") != null) {
                        item.summary = WeatherManager.getProviderLabel("current", serverInfo.getDefaultProviderId("current"));
                    }
                }
            }
        }

        // The sample is stored under the row's id. When it comes from the provider set by
        // setInitialProvider, it is also stored under "", so the default row shows the same
        // sample.
        this.iconsByProvider.put(item.id, pw);
        if (StringUtil.equal(this.getCurrentProviderId(), providerId)) {
            this.iconsByProvider.put("", pw);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * The adapter gets -1 when nothing is selected or the id is not in the list, so no radio
     * button is checked.
     */
    private void updateSelection() {
        int selectedIndex = -1;
        if (this.selectedProviderId != null) {
            selectedIndex = this.providerIds.indexOf(this.selectedProviderId);
        }

        this.adapter.setSelectedIndex(selectedIndex);
    }

    /**
     * Creates one item per entry of listProviderIds, in the same order, so item indexes match
     * providerIds. Labels come from WeatherManager, except row 0, which gets the translated
     * "Default". One provider id gets a fixed summary string.
     */
    public static final List<ProviderItem> buildProviderItems(String currentProviderId) {
        List<String> ids = listProviderIds();
        List<ProviderItem> items = new ArrayList(ids.size());

        for(int i = 0; i < ids.size(); ++i) {
            String id = ids.get(i);
            String title = WeatherManager.getProviderName(id);
            ProviderItem item = new ProviderItem();
            if (StringUtil.equal(id, "foreca-nowcasting")) {
                item.summary = "By Foreca";
            }

            item.id = id;
            item.label = title;
            if (i == 0) {
                item.label = Translations.get("Default");
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Builds a new list each call with the empty default id in front, for example {"a", "b"} gives
     * ["", "a", "b"].
     */
    public static final List<String> listProviderIds() {
        String[] providerIds = WeatherManager.currentProviderIds;
        List<String> ids = new ArrayList();
        ids.add("");
        ids.addAll(Arrays.asList(providerIds));
        return ids;
    }

    /**
     * Needs setUp to have run, because the adapter is created there.
     */
    public void dispose() {
        // Clearing both signals stops clicks from reaching outside listeners after disposal.
        this.selectionEvent.removeAll();
        this.adapter.selectionEvent.removeAll();
        if (this.loadingGroup != null) {
            this.loadingGroup.cancel();
        }
    }

    public String getSelectedProvider() {
        return this.selectedProviderId;
    }

    /**
     * Night is computed once, here, and every icon drawn later uses it. setLocation must come
     * first, because isNightAt reads the location's position. The initial selection index comes
     * from any id stored earlier by setSelectedProvider.
     */
    public void setUp() {
        long now = TimeUtil.now();
        this.night = this.isNightAt(now, this.location);
        this.listView = activity.findViewById(R.id.provider_list);
        this.providerIds = listProviderIds();
        this.providerItems = buildProviderItems(this.currentProviderId);
        this.iconsByProvider = new HashMap();
        int index = -1;
        if (this.selectedProviderId != null) {
            index = this.providerIds.indexOf(this.selectedProviderId);
        }

        this.adapter = new ProviderListAdapter(this.activity, this.providerItems, index, this.iconsByProvider);
        this.adapter.setShowWeather(true);
        this.adapter.setItemLayoutId(R.layout.provider_list_item_layout);
        this.adapter.setShowRadioButtons(true);
        this.listView.setAdapter(this.adapter);
        // Row clicks and the adapter's own selection event both go through onProviderClicked. The
        // latter passes the index the adapter already holds.
        this.listView.setOnItemClickListener((parent, view, position, id) -> onProviderClicked(position));
        this.adapter.selectionEvent.add((EventListener<Event>) (e) -> onProviderClicked(adapter.getSelectedIndex()));
        ListViewUtil.setup(this.listView);
        this.requestProviderIcons();
    }

    /**
     * Night means the sun's elevation is below zero at that time and position. The shared
     * calculator is reset to the given time on each call.
     */
    public boolean isNightAt(long now, LocationInfo location) {
        SunMoonCalculator dayNightCalculator = this.getDayNightCalculator();
        dayNightCalculator.setTime(now);
        return dayNightCalculator.getSunPosition(location.getEarthPosition()).elevation < 0.0D;
    }


    /**
     * Becomes true on the first click and is never reset.
     */
    public boolean hasUserChanged() {
        return userSelected;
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
     * Only used to mirror that provider's sample onto the default row.
     */
    public void setInitialProvider(String currentProviderId) {
        this.currentProviderId = currentProviderId;
    }

    public void setLocation(LocationInfo selectedLocation) {
        this.location = selectedLocation;
    }

    public void setSelectedProvider(String providerId) {
        this.selectedProviderId = providerId;
        // null maps to the default row's empty id. Before setUp only the id is stored, and
        // setUp applies it.
        if (providerId == null) {
            this.selectedProviderId = "";
        }

        if (this.adapter != null) {
            this.updateSelection();
        }

    }
}
