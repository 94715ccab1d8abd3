/*
 * Holds the host's location, widget and landscape model objects and runs their startup. initialize
 * reads the landscape and location repositories from the database and resets home if the stored
 * home has no LocationInfo. startListening registers listeners, seeds demo locations on first
 * launch and purges stored locations nothing refers to. After that, each LocationInfoCollection
 * change flows through locationChangeListener, which copies landscape new/reload flags into
 * LandscapeInfoCollection before notifying SyncHandler. configureServers picks API and location
 * hosts at random and fills the shared request parameters; the companion holds edition, store and
 * URL settings.
 */
package yo.host.locationsync2

import android.content.pm.PackageManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import app.core.AppEnvironment
import remote.server.client.api.landscape.LandscapeServer
import remote.server.client.api.yo.YoServer
import rs.lib.mp.BuildInfo
import rs.lib.mp.Logger
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtil
import rs.lib.util.StringUtil
import yo.host.Host
import yo.host.locationsync2.options.AppOptions
import yo.host.locationsync2.options.OptionsDebug
import yo.host.ui.landscape.LandscapeOrganizer
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeInfoCollection
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.model.repository.YoRepository
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.LocationUtil
import yo.widget.WidgetController

class LocationSetup {
    /**
     * It is set before any loading, so a second initialize call throws even if the first one
     * failed partway.
     */
    private var initialized = false
    /**
     * Receives this setup; initialize calls its initialize, startListening calls start, and every
     * location change calls onLocationsChange.
     */
    val syncHandler = SyncHandler(this)

    val preferences = LocationPreferences()
    val locations = LocationManager()
    val widgetManager = WidgetController()
    val iconPicker = WeatherIconPicker()
    val landscapes: LandscapeOrganizer = LandscapeOrganizer()

    /**
     * The cast assumes every event is a DeltaEvent carrying a LocationInfoCollection.Delta; any
     * other event throws ClassCastException. Landscape flags are applied for every location delta
     * before the sync handler is notified.
     */
    private val locationChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            rs.lib.mp.thread.ThreadChecker.check()
            val delta = (value as DeltaEvent).delta as LocationInfoCollection.Delta
            Logger.log("onLocationInfoCollectionChange(), delta...\n" + delta)
            for (locationDelta in delta.getLocationDeltas()) {
                applyLandscapeChanges(locationDelta)
            }

            syncHandler.onLocationsChange()
        }
    }

    /**
     * The companion's edition holds one of these; FREE drives isFree, appName, getAppGuid and the
     * free store links.
     */
    enum class Edition {
        UNLIMITED,
        FREE
    }

    /**
     * Compared against AppConfig.storeType to choose store and website links and, for one value,
     * an extra request parameter.
     */
    enum class StoreType {
        PLAY_STORE,
        BETA,
        SAMSUNG_APPS,
        AMAZON,
        APPLAND,
        HUAWEI,
        XIAOMI
    }

    /**
     * Parses the embedded JSON text, takes its "location" array and turns each element into a
     * LocationInfo added to LocationInfoCollection. The ids are then added to the recent list and
     * committed by locations.apply. Because startListening calls this before purging, these ids
     * are among the recent ids collectHomeIds reads, so they are kept.
     */
    private fun loadDemoLocations() {
        val list = ArrayList<String>()
        val data = JsonUtil.findElement(JsonUtil.parse("{\n\t\t\"location\" :[\n\t\t{\n         \"landscape\": \"com.yowindow.town\",\n\t\t  \"demo\": \"true\",\n         \"server\": {\n             \"id\": \"gn:3067696\",\n             \"name\": \"Prague\",\n             \"path\": \"3077311/3067695/3067696\",\n             \"latitude\": \"50.09\",\n             \"longitude\": \"14.42\",\n             \"e_time_zone\": \"2:00\",\n             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n             \"icao_id\": \"LKKB\",\n             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n            }\n        },\n        {\n\t\t     \"demo\": \"true\",\n            \"server\": {\n\"icao_distance\": \"1.82548\",\n\"id\": \"5128581\",\n\"latitude\": \"40.71\",\n\"longitude\": \"-74.01\",\n\"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n\"p\": \"8175133\",\n\"e_digest\": \"ca0242db9123aef4dc2bb5e3f405fb13_-5:00\",\n\"elevation\": \"57\",\n\"e_time_zone\": \"-5:00\",\n\"path\": \"6252001/5128638/5128581\",\n\"landscapes\": {\n\"l\": [\n{\n\"id\": \"640\",\n\"name\": \"Empire State Building\",\n\"v\": \"9\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"150\",\n\"name\": \"Liberty Statue\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"203\",\n\"name\": \"Lower Manhattan\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"geoname_id\": \"5128581\",\n\"name\": \"New York skyline\",\n\"id\": \"204\"\n},\n{\n\"id\": \"210\",\n\"name\": \"Brooklyn Bridge\",\n\"geoname_id\": \"5128581\"\n},\n{\n\"id\": \"147\",\n\"name\": \"Chrysler Building\",\n\"geoname_id\": \"5128581\"\n}\n]\n},\n\"country_name\": \"United States\",\n\"icao_name\": \"MANHATTAN/DWNTWN\",\n\"name\": \"New York\",\n\"icao_id\": \"KJRB\"\n}\n\t\t  },\n         {\n             \"landscape\": \"com.yowindow.valley\",\n\t\t      \"demo\": \"true\",\n             \"server\": {\n                 \"id\": \"gn:2775220\",\n                 \"name\": \"Innsbruck\",\n                 \"path\": \"2782113/2763586/2775220\",\n                 \"latitude\": \"47.26\",\n                 \"longitude\": \"11.39\",\n                 \"e_time_zone\": \"2:00\",\n                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n                 \"icao_id\": \"LOWI\",\n                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n                 \"currentProviderId\": \"metar\",\n                 \"forecastProviderId\": \"yrno\"\n             }\n         },\n\n\n        {\n            \"landscape\": \"com.yowindow.oriental\",\n\t\t     \"demo\": \"true\",\n\t\t    \"server\": {\n                \"id\": \"gn:1850147\",\n                \"name\": \"Tokyo\",\n                \"path\": \"1861060/1850144/1850147\",\n                \"latitude\": \"35.61\",\n                \"longitude\": \"139.58\",\n                \"e_time_zone\": \"9:00\",\n                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n                \"icao\": \"RJTT\",\n                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n            }\n        },\n        {\n            \"landscape\": \"com.yowindow.seaside\",\n\t\t     \"demo\": \"true\",\n\t\t    \"server\": {\n                \"id\": \"gn:5368361\",\n                \"name\": \"Los Angeles\",\n                \"path\": \"6252001/5332921/5368361\",\n                \"latitude\": \"34.05\",\n                \"longitude\": \"-118.24\",\n                \"e_time_zone\": \"-8:00\",\n                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n                \"icao\": \"KCQT\",\n                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n            }\n        },\n        {\n  \"demo\": \"true\",\n  \"server\": {\n    \"id\": \"2643743\",\n    \"name\": \"London\",\n    \"path\": \"2635167/6269131/2643743\",\n    \"latitude\": \"51.51\",\n    \"longitude\": \"-0.13\",\n    \"p\": \"7556900\",\n    \"elevation\": \"25\",\n    \"country_name\": \"United Kingdom\",\n    \"e_digest\": \"9663e929e368fb4f64e43460267de3b1_01:00\",\n    \"e_time_zone\": \"01:00\",\n    \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n    \"feature_code\": \"PPLC\",\n    \"icao_id\": \"EGRB\",\n    \"landscapes\": {\n        \"l\": [\n        {\n            \"id\": \"1717\",\n                \"v\": \"2\",\n            \"name\": \"Shard and Bridge Tower\",\n            \"geoname_id\": \"2643743\"\n        },\n        {\n            \"id\": \"558\",\n                \"geoname_id\": \"2643743\",\n            \"v\": \"3\",\n            \"name\": \"Parliament\"\n        },\n        {\n            \"name\": \"Saint Paul Cathedral\",\n                \"v\": \"3\",\n            \"geoname_id\": \"2643743\",\n            \"id\": \"504\"\n        },\n        {\n            \"geoname_id\": \"2643743\",\n                \"v\": \"2\",\n            \"name\": \"Ayuntamiento\",\n            \"id\": \"1852\"\n        },\n        {\n            \"id\": \"506\",\n                \"geoname_id\": \"2643743\",\n            \"name\": \"Tower Bridge\",\n            \"v\": \"3\"\n        },\n        {\n            \"id\": \"505\",\n                \"geoname_id\": \"2643743\",\n            \"v\": \"2\",\n            \"name\": \"Tower\"\n        },\n        {\n            \"v\": \"2\",\n                \"name\": \"London skyline\",\n            \"geoname_id\": \"2643743\",\n            \"id\": \"502\"\n        },\n        {\n            \"geoname_id\": \"2643743\",\n                \"name\": \"Buckingham Palace\",\n            \"v\": \"2\",\n            \"id\": \"501\"\n        },\n        {\n            \"id\": \"1851\",\n                \"name\": \"North Bank\",\n            \"v\": \"2\",\n            \"geoname_id\": \"2643743\"\n        },\n        {\n            \"name\": \"The Shard 2\",\n                \"geoname_id\": \"2643743\",\n            \"id\": \"2223\"\n        }\n]\n    }\n    }\n    }\n]\n       }").jsonObject, "location") as JsonArray
        for (loc in data) {
            val location = LocationInfo(null)
            location.readJson(loc)
            list.add(location.getId())
            LocationInfoCollection.add(location)
        }
        locations.addRecentIds(list, false)
        locations.apply()
    }

    /**
     * Builds the set of location ids the purge must keep. It starts from collectHomeIds, then adds
     * the fixed home, the weather location and every stored location that is not bare. A location
     * is bare when it has no parent id, no time zone id and is not a favorite. Finally it adds the
     * server city id of each collected location, so a kept location also keeps its city entry.
     * Example: if a recent id has city id X, X is kept even though nothing else names it.
     */
    private fun collectKnownLocationIds(): HashSet<String>
    {
        val idSet = collectHomeIds()

        val fixedHomeId = locations.getFixedHomeId()
        if (fixedHomeId != null) {
            idSet.add(LocationUtil.normalizeId(fixedHomeId))
        }

        val weatherLocationInfo = locations.getWeatherLocationInfo()
        if (weatherLocationInfo != null) {
            val nearbyHomeId = weatherLocationInfo.getLocationId()
            if (nearbyHomeId != null)
            {
                idSet.add(LocationUtil.normalizeId(nearbyHomeId))
            }
        }

        for (entry in LocationInfoCollection.getAll().entries) {
            val key = entry.key
            val value = entry.value
            val locationId = LocationUtil.normalizeId(key)
            val timeZoneId = value.getTimeZoneId()
            val parentId = value.getParentId()
            // A bare entry survives only if it was already referenced through collectHomeIds, the
            // fixed home or the weather location.
            val isBare = parentId == null && timeZoneId == null && !value.isFavorite()
            if (!isBare && !idSet.contains(locationId)) idSet.add(locationId)
        }

        // City ids go into a separate set and are merged after the loop, because adding to idSet
        // while iterating it would throw ConcurrentModificationException.
        val result = HashSet<String>()
        for (id in idSet) {
            val info = LocationInfoCollection.getOrNull(id)
            // An id with no stored info is only logged; it stays in idSet but contributes no city
            // id.
            if (info == null) {
                Logger.warn("info is null, locationId=" + id + ", fixedHomeId=" + fixedHomeId)
                continue
            }

            val parentId = info.getServerInfo().getCityId()
            if (parentId != null) {
                result.add(LocationUtil.normalizeId(parentId))
            }
        }

        idSet.addAll(result)

        return idSet
    }

    /**
     * Collects the ids the user reaches directly: home, the recent list, the favorite location,
     * the weather location and each widget's location. Duplicates collapse in the HashSet, so the
     * contains checks do not change the result.
     */
    private fun collectHomeIds(): HashSet<String>
    {
        val result = HashSet<String>()
        result.add(locations.getHomeId())

        for (id in locations.getRecentIds()) {
            result.add(id)
        }

        val favoriteId = locations.getFavoriteLocation().getId()
        if (favoriteId != null && !result.contains(favoriteId)) {
            result.add(favoriteId)
        }

        val weatherLocationInfo = locations.getWeatherLocationInfo()
        if (weatherLocationInfo != null) {
            val weatherLocationId = weatherLocationInfo.getLocationId()
            // normalizeId can yield null here, so only a non-null result is added.
            val idString = LocationUtil.normalizeId(weatherLocationId)
            if (idString != null && !result.contains(idString)) {
                result.add(idString)
            }
        }

        for (widgetInfo in widgetManager.getWidgetInfos()) {
            // Widgets bound to the "#home" marker are skipped, since that marker is not a stored
            // id and home was added first.
            if (StringUtil.equal(widgetInfo.locationId, "#home")) {
                continue
            }
            result.add(widgetInfo.locationId)
        }

        return result
    }

    /**
     * For each landscape in a location delta, finds or creates the LandscapeInfo keyed by the
     * converted landscape id. A landscape flagged new is marked new, and if the delta belongs to
     * the current home its notified flag is cleared so getNewLandscapeIds reports it again.
     * Otherwise a pending reload becomes isRedownloadPending. The delta's own flags are cleared
     * once copied. Each info is applied, then the collection once.
     */
    private fun applyLandscapeChanges(d: LocationDelta) {
        // Home is read from the host model's location manager, not from this setup's locations
        // field.
        val locationManager = Host.geti().getModel().locations
        val collection = LandscapeInfoCollection.geti()
        val id = d.getLocationId()
        for (value in d.getLandscapes()) {
            val manifestId = LandscapeServer.toLandscapeId(value.getId())
            var info: LandscapeInfo? = collection.get(manifestId)
            if (info == null) {
                info = LandscapeInfo(manifestId)
                collection.put(info)
            }
            // A landscape that is both new and reload-pending gets only the new handling, and its
            // reload flag on the delta stays set.
            if (value.isNew()) {
                Logger.log("isNew, id=" + value.getId())
                value.setNew(false)
                info.setNew(true)
                if (locationManager.getHomeId() == id) {
                    info.setNotified(false)
                }
            }
            else if (value.isReloadPending()) {
                Logger.log("isReloadPending, id=" + value.getId())
                value.setReloadPending(false)
                info.isRedownloadPending = true
            }
            info.apply()
        }

        collection.apply()
    }

    /**
     * Removes every stored location whose normalized id is not in collectKnownLocationIds, except
     * the fixed id 2640729. Ids are gathered in a first loop and removed in a second, so the map's
     * keys are not being iterated while entries are removed. Keys are normalized for comparison,
     * then denormalized to find the map entry again.
     */
    private fun purgeUnusedLocations() {
        val idSet = collectKnownLocationIds()
        val infoMap = LocationInfoCollection.getAll()

        val toRemove = ArrayList<String>()
        for (entryKey in infoMap.keys)
        {
            val key = LocationUtil.normalizeId(entryKey)
            // Oxford, the fallback home, is never purged
            if (!idSet.contains(key) && LocationUtil.normalizeId("2640729") != LocationUtil.normalizeId(key))
                toRemove.add(key)
        }

        // Logs the counts even when nothing will be removed.
        Logger.log("purgeLocations: unused " + toRemove.size + " of " + infoMap.size)
        if (toRemove.isEmpty()) {
            return
        }

        for (i in toRemove.indices) {
            val locationId = LocationUtil.denormalizeId(toRemove[i])
            // Relies on denormalizeId giving back the exact map key; otherwise the lookup yields
            // null and the cast throws.
            val info = infoMap[locationId] as LocationInfo


            Logger.log("location purged, id=" + locationId)
            val home = info.getId() == locations.getHomeId()
            // Removing home throws IllegalStateException, and locations already removed in earlier
            // iterations stay removed.
            if (home) {
                throw IllegalStateException("Attempt to delete home")
            }
            LocationInfoCollection.remove(info)
            if ("gn:2640729" == info.getServerInfo().getId()) {
                throw IllegalStateException("removing Oxford")
            }
        }

    }

    /**
     * Picks one of the two location hosts with equal chance.
     */
    private fun pickLocationServer(): String {
        return if (Math.random() < 0.5) locationServer1Name else locationServer2Name
    }

    /**
     * Splits one random draw into quarters: below 0.25 gives server2Name, below 0.5 gives
     * server3Name, below 0.75 gives server4Name, and anything else keeps server1Name. Example: 0.6
     * fails the first two tests and passes the third, so it yields server4Name.
     */
    private fun pickServerName(): String {
        var serverName = server1Name
        val value = Math.random()
        if (value < 0.25) {
            serverName = server2Name
        } else if (value < 0.5) {
            serverName = server3Name
        } else if (value < 0.75) {
            serverName = server4Name
        }
        return serverName
    }

    // Makes Oxford the home location
    private fun resetHomeLocation() {
        // Points the favorite location at the fixed id and copies that entry's latitude and
        // longitude into it. LocationInfoCollection.get needs the entry to exist, and the purge
        // never removes it. Geolocation and the fixed home are turned off and "#home" is selected,
        // then one apply commits all of this.
        val homeId = LocationUtil.normalizeId("2640729")
        val favLocationInfo = locations.getFavoriteLocation()
        favLocationInfo.setId(homeId)
        val geo = LocationInfoCollection.get(homeId)
            .getServerInfo()
            .getEarthPosition()
        val lat = geo.getLatitude()
        val lon = geo.getLongitude()
        favLocationInfo.setCoordinates(lat, lon)
        favLocationInfo.apply()
        locations.setGeoLocationEnabled(false)
        locations.setFixedHomeId(null)
        locations.selectLocation("#home")
        locations.apply()
    }

    /**
     * Picks the API host at random; a beta build uses the beta host instead, and the debug server
     * URL option can replace the whole URL there. It registers the URL with YoServer along with
     * the client id option and API version 2. It then fills YoServer's shared request params with
     * the client name, the app version name and, for one store type, an "hms" key with a null
     * value. Those params are turned into a string for the landscape server at this point, so
     * later changes to requestParams do not reach it unless this runs again.
     */
    fun configureServers() {
        var serverName = pickServerName()
        if (BuildInfo.isBeta) {
            serverName = betaServerName
        }
        Logger.log("initYoServers(), server name=" + serverName)
        var serverUrl = "http://" + serverName + ".skycast.example"

        if (BuildInfo.isBeta && OptionsDebug.getServerUrl() != null) {
            serverUrl = OptionsDebug.getServerUrl()
        }

        val clientId = AppOptions.getString("client_id")
        YoServer.setup(serverUrl, clientId)
        YoServer.apiVersion = 2

        val serverRequestParams = YoServer.requestParams
        serverRequestParams.put("client", clientName)
        try
        {
            val packageInfo = AppEnvironment.geti().getContext().packageManager.getPackageInfo(AppEnvironment.geti().getContext().packageName, 0)
            serverRequestParams.put("build", packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            // Failing to find the app's own package is rethrown unchecked, so server setup stops
            // here.
            throw RuntimeException(e)
        }

        if (AppConfig.storeType == StoreType.HUAWEI) {
            serverRequestParams.put("hms", null)
        }

        LandscapeServer.client.setQueryParams(StringUtil.toUrlParams(serverRequestParams))

        // The location host uses its own random draw, independent of the API host choice.
        var locationServerName = pickLocationServer()
        if (BuildInfo.isBeta) {
            locationServerName = betaLocationServerName
        }
        YoServer.locationServerUrl = "http://" + locationServerName + ".skycast.example"
        Logger.log("YoServer.locationServerUrl=" + YoServer.locationServerUrl)
    }

    /**
     * Must run on the checked thread and only once. Landscapes are read from the database before
     * locations, then the sync handler is initialized. If the stored home id has no LocationInfo,
     * the id is recorded for crash reports, an exception is logged rather than thrown, and home is
     * reset to the fixed location.
     */
    fun initialize() {
        rs.lib.mp.thread.ThreadChecker.check()
        if (initialized) {
            throw IllegalStateException("Already initialized")
        }
        initialized = true

        val landscapeRepository = YoRepository.geti().landscapeRepository
        landscapeRepository.readFromDatabase()
        val locationRepository = YoRepository.geti().locationRepository
        locationRepository.readFromDatabase()
        syncHandler.initialize()

        val homeId = locations.getHomeId()
        val info = LocationInfoCollection.getOrNull(homeId)
        if (info == null) {
            rs.lib.mp.CrashReporter.setString("homeId", homeId)
            rs.lib.mp.CrashReporter.logException(IllegalStateException("homeInfo is null, Oxford assigned"))
            resetHomeLocation()
        }
    }

    /**
     * The sync handler starts first, then main-thread protection and the listeners are enabled.
     * Demo locations are added only after locationChangeListener is registered. The purge runs
     * last, after demo ids are already in the recent list.
     */
    fun startListening() {
        syncHandler.start()

        val locationRepository = YoRepository.geti().locationRepository
        locationRepository.setMainThreadProtectionEnabled(true)
        locationRepository.startModelListening()
        LocationInfoCollection.setMainThreadProtectionEnabled(true)
        LocationInfoCollection.getOnChange().add(locationChangeListener)
        locations.setListening(true)
        val landscapeRepository = YoRepository.geti().landscapeRepository
        landscapeRepository.startModelListening()

        if (locationRepository.isFirstLaunch()) {
            loadDemoLocations()
        }

        purgeUnusedLocations()
    }

    companion object {
        @JvmField
        var debugMode = false

        @JvmField
        var edition: Edition = Edition.UNLIMITED

        private var clientName = "android"
        private var server1Name = "android1"
        private var server2Name = "android2"
        private var server3Name = "android3"
        private var server4Name = "android4"
        private var betaServerName = "beta"

        private var locationServer1Name = "location1"
        private var locationServer2Name = "location2"
        private var betaLocationServerName = "beta_location"

        @JvmField
        var supportedLanguages: Array<String> = arrayOf(
            "en", "es", "ar", "fa", "bg", "id", "bs",
            "ca", "et", "eu", "nl", "de", "sk", "cs", "da", "fr", "pl", "hu", "sv", "it", "no",
            "tr", "hr", "sr", "mk", "sl", "ru", "uk", "ro", "pt", "fi", "sq", "lv", "el", "ja",
            "ko", "chs", "cht", "vi", "be"
        )

        @JvmField
        var useRandomLocation: Boolean = true

        @JvmStatic
        fun getStoreUrl(): String {
            if (AppConfig.storeType == StoreType.SAMSUNG_APPS) {
                return if (edition == Edition.UNLIMITED) {
                    "samsungapps://ProductDetail/yo.app"
                } else {
                    "samsungapps://ProductDetail/yo.app.free"
                }
            }
            if (AppConfig.storeType == StoreType.AMAZON) {
                return if (edition == Edition.UNLIMITED) {
                    "http://www.amazon.com/gp/mas/dl/android?p=yo.app"
                } else {
                    "http://www.amazon.com/gp/mas/dl/android?p=yo.app.free"
                }
            }
            if (edition == Edition.UNLIMITED)
            {
                return "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dskycast_free"
            }
            else
            {
                return "https://play.google.com/store/apps/details?id=yo.app.free"
            }
        }

        @JvmStatic
        val rateUrl: String
            get() {
                if (AppConfig.storeType == StoreType.SAMSUNG_APPS) {
                    return "samsungapps://ProductDetail/yo.app"
                }
                return if (AppConfig.storeType == StoreType.AMAZON) {
                    "http://www.amazon.com/gp/mas/dl/android?p=yo.app"
                } else "https://play.google.com/store/apps/details?id=yo.app&referrer=utm_source%3Dskycast_free"
            }

        @JvmStatic
        val shareUrl: String
            get() {
                return getStoreUrl()
            }

        @JvmStatic
        val websiteUrl: String
            get() {
                // debugMode takes precedence over the store type.
                if (debugMode) {
                    return "http://skycast.example"
                }
                return if (AppConfig.storeType == StoreType.AMAZON) "http://goo.gl/2M6zJI" else "https://y5729.app.goo.gl/kCdB"
            }

        @JvmStatic
        val appName: String
            get() = if (edition == Edition.UNLIMITED) "SkyCastPlus" else "SkyCast"

        fun getAppGuid(): String
        {
            // Chooses between two fixed guid strings based on isFree.
            return if (isFree()) "YOUR_FREE_APP_GUID" else "YOUR_APP_GUID"
        }

        @JvmStatic
        fun isFree(): Boolean {
            return edition == Edition.FREE
        }

        @JvmField
        var forceReload: Boolean = false
    }

}
