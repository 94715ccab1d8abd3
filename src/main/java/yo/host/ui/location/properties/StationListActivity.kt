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

import kotlinx.serialization.r.f_2
import kotlinx.serialization.r.q_2

import q.d.h.e_2
import q.d.j.a.c.c
import q.d.j.a.c.g_2
import q.d.j.a.c.k_2

import rs.lib.mp.a0.a
import rs.lib.mp.e0.j_2
import rs.lib.mp.time.d
import rs.lib.util.i_2

import yo.app.R
import yo.lib.gl.ui.weather.WeatherIcon
import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.mp.model.location.l_2
import yo.widget.v

class StationListActivity: e_2<Fragment>(yo.host.y.G().i) {
    internal lateinit var listView: ListView
    internal var stationsLoadTask: rs.lib.mp.z.b? = null
    internal lateinit var progressContainer: LinearLayout
    internal lateinit var errorView: View
    internal lateinit var retryButton: Button
    internal lateinit var adapter: Adapter
    internal lateinit var info: yo.lib.mp.model.location.h_2
    private lateinit var locationId: String
    private var isNight = false
    private val currentWeather = c()
    private val weatherIconPicker = WeatherIconPicker()
    private var latitude = Double.NaN
    private var longitude = Double.NaN
    private val weatherLoadTaskMap: MutableMap<String, g_2> = HashMap()
    private val onStationsLoadFinish: rs.lib.mp.w.c<rs.lib.mp.w.b> = object : rs.lib.mp.w.c<rs.lib.mp.w.b> {
        override fun onEvent(value: rs.lib.mp.w.b?) {
            val e = value as j_2
            // The finish event is expected while stationsLoadTask is still set, because it is only
            // cleared further down.
            val task = checkNotNull(stationsLoadTask)
            progressContainer.visibility = View.GONE
            val error = task.error
            if (error != null) {
                o.a.c.n(
                    """
    onLoadFinish(), error...
    ${error.d()}
    """.trimIndent()
                )
                e.l()
                errorView.visibility = View.VISIBLE
                retryButton.setOnClickListener {
                    progressContainer.visibility = View.VISIBLE
                    val request = checkNotNull(e.g())
                    request.a(true, true)
                }
                return
            }
            // The listener is removed and stationsLoadTask cleared only on success. The error
            // branch above returns first, so the failed task and this listener stay attached for
            // the retry.
            if (stationsLoadTask != null) {
                stationsLoadTask!!.onFinishSignal.l(this)
                stationsLoadTask = null
            }
            // A cancelled task still arrives here, but only after the listener is removed, and it
            // adds no rows.
            if (task.isCancelled) {
                return
            }
            val json = kotlinx.serialization.r.g_2.o(checkNotNull(task.f()))
            var defaultSelectedItem = -1
            val location = info.v()
            val selectedStationId = location?.e()
            val stationIds: MutableSet<String?> = HashSet()
            val stationsJson = rs.lib.mp.z.c.j(json, "station")
            // If "station" is absent, arr stays null and only the default row is shown.
            var arr: kotlinx.serialization.r.b? = null
            // A single station comes as an object instead of an array
            if (stationsJson is kotlinx.serialization.r.b) {
                arr = stationsJson
            } else if (stationsJson != null) {
                val list: MutableList<f_2> = ArrayList()
                list.add(kotlinx.serialization.r.g_2.o(stationsJson))
                arr = kotlinx.serialization.r.b(list)
            }
            if (arr != null) {
                var i = 0
                val n = arr.size
                while (i < n) {
                    val stationJson = arr[i] as q_2
                    val id = rs.lib.mp.z.c.d(stationJson, "id")
                    // Duplicates are detected on the raw id, before the "pws:" prefix is added,
                    // and the first occurrence wins. A pws and a non-pws station with the same id
                    // keep only the first.
                    if (stationIds.contains(id)) {
                        i++
                        continue
                    }
                    stationIds.add(id)
                    var title = rs.lib.mp.z.c.d(stationJson, "name")
                    val type = rs.lib.mp.z.c.d(stationJson, "type")
                    val providerId = rs.lib.mp.z.c.d(stationJson, "provider")
                    val stationId: String
                    // Personal weather stations are addressed with a "pws:" prefix
                    if (i_2.h(type, "pws")) {
                        stationId = "pws:$id"
                    } else {
                        stationId = id
                        // Non-pws stations keep their raw id and get an "Airport" prefix on the
                        // title.
                        title = a.c("Airport") + " " + title
                    }
                    if (selectedStationId != null && i_2.h(selectedStationId, stationId)) {
                        // This is read before add(), so it is the index the new row will get. The
                        // default row sits at 0, so the first station is 1.
                        defaultSelectedItem = adapter.count
                    }
                    val item = Item(stationId, title)
                    item.providerId = providerId
                    item.summary = id
                    item.json = stationJson
                    adapter.add(item)
                    i++
                }
            }
            showContent()
            // Posted so the selection is applied after the list has taken the newly added rows.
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

    private val onWeatherLoadFinish: rs.lib.mp.w.c<rs.lib.mp.w.b> = object : rs.lib.mp.w.c<rs.lib.mp.w.b> {
        override fun onEvent(event: rs.lib.mp.w.b?) {
            val e = event as j_2
            val networkJobRequest = e.i() as g_2
            val request = networkJobRequest.n()
            // The default row's request carries no station, so it maps to the empty key used in
            // loadWeather.
            val requestStationId = request.h() ?: ""
            // Unknown keys, including any left after doDestroy cleared the map, are ignored.
            if (!weatherLoadTaskMap.containsKey(requestStationId)) {
                return
            }
            // The entry is removed whatever the outcome, so the map holds only tasks still
            // running.
            weatherLoadTaskMap.remove(requestStationId)
            if (!networkJobRequest.isSuccess) {
                return
            }
            val responseJson = kotlinx.serialization.r.g_2.o(checkNotNull(networkJobRequest.f()))
            val weatherJson = rs.lib.mp.z.c.l(responseJson, "weather")
            updateItemWithWeather(request.e(), request.h(), weatherJson)
        }
    }

    private val onItemClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val item = checkNotNull(adapter.getItem(position))
            onStationSelected(item)
        }
    }

    private fun loadStations() {
        // Any earlier stations request is cancelled before a new one starts.
        val currentTask = stationsLoadTask
        if (currentTask != null) {
            currentTask.cancel()
        }
        // Each parameter with a null value is appended as a bare key, with no "=".
        val baseUrl = q.d.j.a.b.a.f.e()
        val url = StringBuilder(baseUrl)
        url.append("?request=station_list")
        url.append("&lat=" + l_2.s.a(latitude))
        url.append("&lon=" + l_2.s.a(longitude))
        url.append("&output=json&format=2")
        url.append("&cid=")
        url.append(q.d.j.a.b.a.f.c())
        val params = q.d.j.a.b.a.a_3
        val keys = params.b()
        for (key in keys) {
            val value = params.a(key)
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
        hideContent()
        progressContainer.visibility = View.VISIBLE
        val task = rs.lib.mp.z.b(url.toString())
        task.l(true)
        task.onFinishSignal.a(onStationsLoadFinish)
        task.start()
        stationsLoadTask = task
    }

    private fun loadWeather(item: Item) {
        o.a.c.p("StationListActivity", "loadWeather: item=%s", item.title)
        // The default row has an empty id. Its request gets no station, so the location's provider
        // chooses.
        val stationId = if (i_2.h(item.id, "")) null else item.id
        // The default item is tracked under an empty key
        val id = stationId ?: ""
        // At most one request per key is in flight at a time.
        if (weatherLoadTaskMap.containsKey(id)) {
            return
        }
        val app = yo.host.y.G()
        val locationManager = app.z().g()
        val fallbackProviderId = locationManager.T(locationId, "current")
        val request = k_2(locationId, "current", fallbackProviderId)
        request.l(locationManager.r(locationId, "current"))
        request.e = "stationsList"
        request.g = true
        if (!TextUtils.isEmpty(stationId)) {
            request.m(stationId!!)
        }
        val task = g_2(request)
        task.onFinishSignal.a(onWeatherLoadFinish)
        weatherLoadTaskMap[id] = task
        // Set before start so getView does not request this row again while the task runs.
        item.requestSent = true
        task.start()
    }

    private fun onStationSelected(item: Item) {
        val data = Intent()
        data.setClass(this@StationListActivity, StationListActivity::class.java)
        val empty = i_2.h(item.id, "")
        val id = if (empty) null else item.id
        // The default row returns null for both station and provider. Station rows without a
        // provider fall back to "metar".
        val providerIdParam = if (empty) null else if (item.providerId != null) item.providerId else "metar"
        data.putExtra(EXTRA_PROVIDER_ID, providerIdParam)
        data.putExtra(EXTRA_STATION_ID, id)
        val json = item.json
        if (json != null) {
            data.putExtra(EXTRA_STATION_JSON, rs.lib.mp.z.c.b(json))
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun updateItemWithWeather(weatherProviderSelection: String?, stationId: String?, json: q_2?) {
        o.a.c.p("StationListActivity", "onWeatherLoaded: provider=%s, station=%s, success=%b", weatherProviderSelection, stationId, json != null)
        // Falls back to the default item at position 0
        var item = checkNotNull(adapter.getItem(0))
        if (!TextUtils.isEmpty(weatherProviderSelection)) {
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
        val iconPrefix = v.a_3.a(null)
        item.temperature = null
        // Reset first so a null json leaves no stale temperature. A null temperature hides both
        // icon and temperature in getView.
        item.iconResId = WeatherIcon.UNSUPPORTED + iconPrefix
        if (json != null) {
            currentWeather.k(json)
            item.temperature = q.d.j.a.c.l_2.l(currentWeather, false)
            val iconId = weatherIconPicker.pickForDayTime(currentWeather, isNight)
            item.iconResId = iconPrefix + iconId
            val updateTime = currentWeather.m.c_3
            // Zero marks an unknown update time, and the age text is then left unset.
            if (updateTime == 0L) {
                o.a.c.a("StationsListActivity, updateTime is null")
            } else {
                // The difference is divided by 1000. For example, 90000 gives 90 seconds.
                item.ageSecondsText = rs.lib.mp.time.f_2.b((d.d() - updateTime) / 1000)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.station_list)
        isNight = intent.getBooleanExtra(EXTRA_IS_NIGHT, false)
        latitude = intent.getDoubleExtra(EXTRA_LATITUDE_ID, Double.NaN)
        longitude = intent.getDoubleExtra(EXTRA_LONGITUDE_ID, Double.NaN)
        locationId = checkNotNull(intent.getStringExtra(EXTRA_LOCATION_ID))
        info = yo.lib.mp.model.location.i_2.f(locationId)
        title = (info.o() + " / " + a.c("Weather station"))
        val actionBar = checkNotNull(supportActionBar)
        actionBar.t(true)
        adapter = Adapter(this, R.layout.station_item_layout, ArrayList())
        listView = findViewById<View>(R.id.station_list) as ListView
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(onItemClick)
        progressContainer = findViewById<View>(R.id.progress_container) as LinearLayout
        errorView = findViewById(R.id.errorView)
        errorView.visibility = View.GONE
        errorView.findViewById<TextView>(R.id.label).text = a.c("Error")
        retryButton = findViewById<View>(R.id.retryButton) as Button
        retryButton.setText(a.c("Retry"))
        // The default row must be added first so it stays at position 0, which
        // updateItemWithWeather relies on.
        val item = Item("", a.c("Default"))
        item.summary = a.c("We recommend")
        adapter.add(item)
        // Stations are loaded only when both coordinates were passed. Otherwise the list holds
        // just the default row.
        if (!latitude.isNaN() && !longitude.isNaN()) {
            loadStations()
        }
    }

    override fun doDestroy() {
        // Listeners are removed before cancelling so no late finish event updates this destroyed
        // activity.
        for (id in weatherLoadTaskMap.keys) {
            val task = checkNotNull(weatherLoadTaskMap[id])
            task.onFinishSignal.l(onWeatherLoadFinish)
            task.cancel()
        }
        weatherLoadTaskMap.clear()
    }

    @SuppressLint("NewApi", "ObsoleteSdkInt")
    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        // Below API 11 this returns null, so the framework falls back to its own view creation.
        if (Build.VERSION.SDK_INT < 11) {
            return null
        }
        val view: View?
        view = super.onCreateView(parent, name, context, attrs)
        return view
    }

    internal class Item(var id: String?, var title: String?) {
        var iconResId = 0
        var temperature: String? = null
        var ageSecondsText: String? = null
        var summary: String? = null
        var json: q_2? = null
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

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Row views are recycled, so every field below is set on each call, including
            // visibility.
            var result = convertView
            if (result == null) {
                result = myInflater.inflate(myResource, parent, false)
            }
            val item = checkNotNull(getItem(position))
            (result.findViewById<View>(R.id.title) as TextView)
                .text = item.title
            val summary = result.findViewById<View>(R.id.summary) as TextView
            val summaryAvailable = item.summary != null
            summary.visibility = if (summaryAvailable) View.VISIBLE else View.GONE
            if (summaryAvailable) {
                var text = item.summary
                if (item.ageSecondsText != null) {
                    text += " (" + item.ageSecondsText + ")"
                }
                summary.text = text
            }
            val iconView = result.findViewById<View>(R.id.weather_icon) as ImageView
            val temperatureView = result.findViewById<View>(R.id.temperature) as TextView
            val progress = result.findViewById<View>(R.id.progress) as ProgressBar
            // The spinner stays until updateItemWithWeather marks the row finished.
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
