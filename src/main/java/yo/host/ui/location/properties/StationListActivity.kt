/*
 * Shows the weather stations near a coordinate and returns the one the user picks to the caller as
 * an activity result. doCreate reads the location and coordinates from the intent, adds a default
 * row, and calls loadStations only when both coordinates are numbers; onStationsLoadFinish turns
 * the JSON reply into rows after the default one. The first time getView draws a row, it starts a
 * WeatherLoadTask for it; weatherLoadTaskMap tracks each task by station id until
 * onWeatherLoadFinish removes it and fills the row through updateItemWithWeather. Tapping a row
 * puts its provider id, station id and station JSON into the result and finishes, and doDestroy
 * detaches and cancels the tasks still tracked.
 */
package yo.host.ui.location.properties

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import core.app.ui.BaseActivity
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import remote.server.client.api.yo.YoServer
import shared.lib.model.core.weather.Weather
import shared.lib.model.core.weather.WeatherFormat
import shared.lib.model.core.weather.WeatherLoadTask
import shared.lib.model.core.weather.WeatherRequest

import rs.lib.mp.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.i18n.Translations
import rs.lib.mp.json.JsonDownloadTask
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.util.StringUtil

import yo.app.R
import yo.host.Host
import yo.lib.gl.ui.weather.WeatherIcon
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationUtil
import yo.widget.WeatherIconSets

class StationListActivity: BaseActivity<Fragment>(Host.geti().initTask) {
    internal lateinit var listView: ListView
    /**
     * The station-list download in flight: loadStations cancels any earlier one before replacing
     * it, and the finish listener clears it only after a result without error.
     */
    internal var stationsLoadTask: JsonDownloadTask? = null
    internal lateinit var progressContainer: LinearLayout
    internal lateinit var errorView: View
    internal lateinit var retryButton: Button
    internal lateinit var adapter: Adapter
    internal lateinit var info: LocationInfo
    private lateinit var locationId: String
    /**
     * Read from EXTRA_IS_NIGHT; it chooses the night or day variant of every row's weather icon.
     */
    private var isNight = false
    /**
     * One Weather reused for every reply: updateItemWithWeather reads each JSON into it and copies
     * the formatted temperature and icon onto the row at once, so no row keeps it.
     */
    private val currentWeather = Weather()
    private val weatherIconPicker = WeatherIconPicker()
    /**
     * Stays NaN unless the extra is present; if either coordinate is NaN, no station list is
     * requested and only the default row is shown.
     */
    private var latitude = Double.NaN
    private var longitude = Double.NaN
    /**
     * Keyed by station id, or by ID_DEFAULT for the default row. A present key means a load is
     * running, which stops loadWeather from starting a second one for the same row.
     */
    private val weatherLoadTaskMap: MutableMap<String, WeatherLoadTask> = HashMap()
    /**
     * On error it shows the error view and keeps the task, so Retry can restart the same request.
     * Otherwise it drops the task and, unless the task was cancelled, appends one row per distinct
     * station id after the default row.
     */
    private val onStationsLoadFinish: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            val e = value as TaskEvent
            val task = checkNotNull(stationsLoadTask)
            // The spinner is hidden in every outcome, including errors and cancellation.
            progressContainer.visibility = View.GONE
            val error = task.error
            if (error != null) {
                Logger.log(
                    """
    onLoadFinish(), error...
    ${error.message}
    """.trimIndent()
                )
                errorView.visibility = View.VISIBLE
                // Retry reuses the task carried by the event instead of building a new URL, so the
                // listener added in loadStations stays attached and this method runs again when
                // the retry ends.
                retryButton.setOnClickListener {
                    errorView.visibility = View.GONE
                    progressContainer.visibility = View.VISIBLE
                    val request = e.task
                    request.retry()
                }
                return
            }
            if (stationsLoadTask != null) {
                stationsLoadTask!!.onFinishSignal.remove(this)
                stationsLoadTask = null
            }
            if (task.isCancelled) {
                return
            }
            val json = checkNotNull(task.json).jsonObject
            // Stays -1 unless the saved station matches a row. It then takes adapter.count read
            // before the add, which is the index the new row gets: with the default row and two
            // stations already added, a match on the next station gives 3.
            var defaultSelectedItem = -1
            val location = info.getStationInfo()
            val selectedStationId = location?.getId()
            // Repeated ids in the reply are skipped, so only the first occurrence becomes a row.
            val stationIds: MutableSet<String?> = HashSet()
            val stationsJson = JsonUtil.findElement(json, "station")
            var arr: JsonArray? = null
            // A single station comes as an object instead of an array
            if (stationsJson is JsonArray) {
                arr = stationsJson
            } else if (stationsJson != null) {
                val list: MutableList<JsonElement> = ArrayList()
                list.add(stationsJson.jsonObject)
                arr = JsonArray(list)
            }
            if (arr != null) {
                var i = 0
                val n = arr.size
                while (i < n) {
                    val stationJson = arr[i] as JsonObject
                    // Throws if a station in the reply has no id.
                    val id = checkNotNull(JsonUtil.getString(stationJson, "id"))
                    if (stationIds.contains(id)) {
                        i++
                        continue
                    }
                    stationIds.add(id)
                    var title = JsonUtil.getString(stationJson, "name")
                    val type = JsonUtil.getString(stationJson, "type")
                    val providerId = JsonUtil.getString(stationJson, "provider")
                    val stationId: String
                    // Personal weather stations are addressed with a "pws:" prefix
                    if (StringUtil.equal(type, "pws")) {
                        stationId = "pws:$id"
                    } else {
                        stationId = id
                        title = Translations.get("Airport") + " " + title
                    }
                    // Compares against the id after the "pws:" prefix is added, so a saved
                    // personal station matches only if its id carries that prefix.
                    if (selectedStationId != null && StringUtil.equal(selectedStationId, stationId)) {
                        defaultSelectedItem = adapter.count
                    }
                    val item = Item(stationId, title)
                    item.providerId = providerId
                    // The summary shows the id without the "pws:" prefix.
                    item.summary = id
                    item.json = stationJson
                    adapter.add(item)
                    i++
                }
            }
            showContent()
            // Selection is posted so that it runs after the list has taken in the rows just added.
            listView.post {
                if (defaultSelectedItem != -1) {
                    listView.setSelection(defaultSelectedItem)
                }
            }
        }
    }

    private fun hideContent() {
        listView.visibility = View.GONE
    }

    internal fun showContent() {
        listView.visibility = View.VISIBLE
    }

    /**
     * A request without a station id maps to ID_DEFAULT, the same key loadWeather used for it.
     * Events whose key is no longer in the map are ignored.
     */
    private val onWeatherLoadFinish: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(event: Event?) {
            val e = event as TaskEvent
            val task = e.task as WeatherLoadTask
            val request = task.request
            val requestStationId = request.stationId ?: ID_DEFAULT
            if (!weatherLoadTaskMap.containsKey(requestStationId)) {
                return
            }
            // The entry is removed whatever the outcome, so the map holds only tasks still
            // running. A failed load marks its row finished with no weather.
            weatherLoadTaskMap.remove(requestStationId)
            if (!task.isSuccess) {
                updateItemWithWeather(request.providerId, request.stationId, null)
                return
            }
            val responseJson = checkNotNull(task.json).jsonObject
            val weatherJson = JsonUtil.findObject(responseJson, "weather")
            updateItemWithWeather(request.providerId, request.stationId, weatherJson)
        }
    }

    private val onItemClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val item = checkNotNull(adapter.getItem(position))
            onStationSelected(item)
        }
    }

    /**
     * The URL carries the server address, the coordinates, the client id and every entry of
     * YoServer.requestParams. An entry with a null value is added as a bare key without "=":
     * params {a="1", b=null} add "&a=1&b".
     */
    private fun loadStations() {
        val currentTask = stationsLoadTask
        if (currentTask != null) {
            currentTask.cancel()
        }
        val baseUrl = checkNotNull(YoServer.serverUrl)
        val url = StringBuilder(baseUrl)
        url.append("?request=station_list")
        url.append("&lat=" + LocationUtil.formatCoordinate(latitude))
        url.append("&lon=" + LocationUtil.formatCoordinate(longitude))
        url.append("&output=json&format=2")
        url.append("&cid=")
        url.append(YoServer.clientId)
        val params = YoServer.requestParams
        for (key in params.keys) {
            val value = params[key]
            if (value != null) {
                url.append("&")
                url.append(key)
                url.append("=")
                url.append(value)
            } else {
                url.append("&")
                url.append(key)
            }
        }
        // The list stays hidden and the spinner shows until onStationsLoadFinish runs.
        hideContent()
        progressContainer.visibility = View.VISIBLE
        val task = JsonDownloadTask(url.toString())
        task.manual = true
        task.onFinishSignal.add(onStationsLoadFinish)
        task.start()
        stationsLoadTask = task
    }

    /**
     * The default row's request carries no station id, and every other row sets its own. The
     * provider falls back to what the location manager resolves for "current", and the requested
     * provider is the one the location's info names for "current".
     */
    private fun loadWeather(item: Item) {
        Logger.debug(LOG_TAG, "loadWeather: item=%s", item.title)
        val stationId = if (StringUtil.equal(item.id, ID_DEFAULT)) null else item.id
        // The default item is tracked under an empty key
        val id = stationId ?: ID_DEFAULT
        if (weatherLoadTaskMap.containsKey(id)) {
            return
        }
        val app = Host.geti()
        val locationManager = app.model.locations
        val fallbackProviderId = locationManager.resolveProviderId(locationId, "current")
        val request = WeatherRequest(locationId, "current", fallbackProviderId)
        request.requestedProviderId = LocationInfoCollection.get(locationId).getProviderId("current")
        request.tag = "stationsList"
        request.manual = true
        if (!TextUtils.isEmpty(stationId)) {
            request.stationId = stationId!!
        }
        val task = WeatherLoadTask(request)
        task.onFinishSignal.add(onWeatherLoadFinish)
        // The key is stored before start(), so a finish reported during start() still finds its
        // entry and is not dropped by the listener.
        weatherLoadTaskMap[id] = task
        // Marks the row so that getView does not ask again, even after a failed load.
        item.requestSent = true
        task.start()
    }

    /**
     * The default row returns null station and provider ids. Other rows return their own provider,
     * or "metar" when none was given. Station JSON is attached only for rows built from the reply.
     */
    private fun onStationSelected(item: Item) {
        val data = Intent()
        data.setClass(this@StationListActivity, StationListActivity::class.java)
        val empty = StringUtil.equal(item.id, ID_DEFAULT)
        val id = if (empty) null else item.id
        val providerIdParam = if (empty) null else if (item.providerId != null) item.providerId else "metar"
        data.putExtra(EXTRA_PROVIDER_ID, providerIdParam)
        data.putExtra(EXTRA_STATION_ID, id)
        val json = item.json
        if (json != null) {
            data.putExtra(EXTRA_STATION_JSON, JsonUtil.toJsonString(json))
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Position 0, the default row, is used when providerId is empty or no other row's id equals
     * stationId; the search starts at 1 to skip it. Temperature and icon are reset before any
     * weather is applied, so a failed load leaves a row with no temperature, and getView then
     * hides both views.
     */
    private fun updateItemWithWeather(providerId: String?, stationId: String?, json: JsonObject?) {
        Logger.debug(LOG_TAG, "onWeatherLoaded: provider=%s, station=%s, success=%b", providerId, stationId, json != null)
        // Falls back to the default item at position 0
        var item = checkNotNull(adapter.getItem(0))
        if (!TextUtils.isEmpty(providerId)) {
            val n = adapter.count
            for (i in 1 until n) {
                val candidate = checkNotNull(adapter.getItem(i))
                if (candidate.id == stationId) {
                    item = candidate
                    break
                }
            }
        }
        item.loadingWeatherFinished = true
        val iconPrefix = WeatherIconSets.instance.getIconSetId(null)
        item.temperature = null
        item.iconResId = WeatherIcon.UNSUPPORTED + iconPrefix
        if (json != null) {
            currentWeather.readJson(json)
            item.temperature = WeatherFormat.formatTemperature(currentWeather, false)
            val iconId = weatherIconPicker.pickForDayTime(currentWeather, isNight)
            item.iconResId = iconPrefix + iconId
            val updateTime = currentWeather.updateTime
            if (updateTime == 0L) {
                Logger.warn("StationsListActivity, updateTime is null")
            } else {
                // updateTime is in milliseconds, so the difference is divided by 1000: a station
                // updated 90,000 ms ago passes 90 seconds to formatAge. A zero updateTime counts
                // as missing and leaves the age text unset.
                item.ageSecondsText = TimeUtil.formatAge((TimeUtil.now() - updateTime) / 1000)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The default row is added before loadStations, so station rows always start at position 1,
     * which updateItemWithWeather depends on.
     */
    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.station_list)
        isNight = intent.getBooleanExtra(EXTRA_IS_NIGHT, false)
        latitude = intent.getDoubleExtra(EXTRA_LATITUDE_ID, Double.NaN)
        longitude = intent.getDoubleExtra(EXTRA_LONGITUDE_ID, Double.NaN)
        // Throws if the caller sent no location id.
        locationId = checkNotNull(intent.getStringExtra(EXTRA_LOCATION_ID))
        info = LocationInfoCollection.get(locationId)
        title = (info.getName() + " / " + Translations.get("Weather station"))
        val actionBar = checkNotNull(supportActionBar)
        actionBar.setDisplayHomeAsUpEnabled(true)
        adapter = Adapter(this, R.layout.station_item_layout, ArrayList())
        listView = findViewById(R.id.station_list)
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(onItemClick)
        progressContainer = findViewById(R.id.progress_container)
        errorView = findViewById(R.id.errorView)
        errorView.visibility = View.GONE
        errorView.findViewById<TextView>(R.id.label).text = Translations.get("Error")
        retryButton = findViewById(R.id.retryButton)
        retryButton.setText(Translations.get("Retry"))
        val item = Item(ID_DEFAULT, Translations.get("Default"))
        item.summary = Translations.get("We recommend")
        adapter.add(item)
        if (!latitude.isNaN() && !longitude.isNaN()) {
            loadStations()
        }
    }

    /**
     * Each listener is removed before its cancel, so a finish signal raised by cancelling does not
     * reach handlers that touch this activity's views.
     */
    override fun doDestroy() {
        for (id in weatherLoadTaskMap.keys) {
            val task = checkNotNull(weatherLoadTaskMap[id])
            task.onFinishSignal.remove(onWeatherLoadFinish)
            task.cancel()
        }
        weatherLoadTaskMap.clear()
        stationsLoadTask?.onFinishSignal?.remove(onStationsLoadFinish)
        stationsLoadTask?.cancel()
    }

    @SuppressLint("NewApi", "ObsoleteSdkInt")
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        // Below HONEYCOMB it returns null, which leaves view creation to the inflater's own
        // default. From HONEYCOMB on, it defers to the base class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return null
        }
        return super.onCreateView(parent, name, context, attrs)
    }

    /**
     * One list row. loadingWeatherFinished hides the row's spinner, and requestSent records that
     * weather was asked for once.
     */
    internal class Item(var id: String?, var title: String?) {
        var iconResId = 0
        var temperature: String? = null
        var ageSecondsText: String? = null
        var summary: String? = null
        var json: JsonObject? = null
        var providerId: String? = null
        var loadingWeatherFinished = false
        var requestSent = false
    }

    internal inner class Adapter(
        context: Context,
        private val myResource: Int,
        objects: List<Item>
    ) : ArrayAdapter<Item>(context, myResource, objects) {
        private val myInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Reuses convertView when it is given. The summary gets the age in parentheses after it,
         * as "id (age)", once the age is known. Temperature and icon are shown together, and only
         * when the temperature text is not empty.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var result = convertView
            if (result == null) {
                result = myInflater.inflate(myResource, parent, false)
            }
            val item = checkNotNull(getItem(position))
            result.findViewById<TextView>(R.id.title).text = item.title
            val summary = result.findViewById<TextView>(R.id.summary)
            val summaryAvailable = item.summary != null
            summary.visibility = if (summaryAvailable) View.VISIBLE else View.GONE
            if (summaryAvailable) {
                var text = item.summary
                if (item.ageSecondsText != null) {
                    text += " (" + item.ageSecondsText + ")"
                }
                summary.text = text
            }
            val iconView = result.findViewById<ImageView>(R.id.weather_icon)
            val temperatureView = result.findViewById<TextView>(R.id.temperature)
            val progress = result.findViewById<ProgressBar>(R.id.progress)
            progress.visibility = if (item.loadingWeatherFinished) View.GONE else View.VISIBLE
            val temperatureAvailable = !TextUtils.isEmpty(item.temperature)
            temperatureView.visibility = if (temperatureAvailable) View.VISIBLE else View.GONE
            iconView.visibility = if (!temperatureAvailable) View.GONE else View.VISIBLE
            if (temperatureAvailable) {
                temperatureView.text = item.temperature
                iconView.setImageResource(item.iconResId)
            } else if (!item.requestSent) {
                // Weather for a row is requested lazily, once, when it is first shown
                loadWeather(item)
            }
            result.tag = item
            return result
        }
    }

    companion object {
        const val LOG_TAG = "StationListActivity"
        const val EXTRA_LATITUDE_ID = "extraLatitudeId"
        const val EXTRA_LONGITUDE_ID = "extraLongitudeId"
        const val EXTRA_LOCATION_ID = "extraLocationId"
        const val EXTRA_IS_NIGHT = "extraIsNight"
        const val EXTRA_PROVIDER_ID = "extraProviderId"
        const val EXTRA_STATION_ID = "extraStationId"
        const val EXTRA_STATION_JSON = "extraStationJson"
        private const val ID_DEFAULT = ""
    }
}
